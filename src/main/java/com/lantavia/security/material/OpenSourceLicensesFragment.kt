package com.lantavia.security.material

import com.chilisecurity.security.R

/**
 * The open-source licences screen is not part of this app; only its feature id stands, which
 * ScreensRepository maps to the OPEN_SOURCE tag (a tag no screen is shown for).
 */
object OpenSourceLicensesFragment {
    @JvmField
    val id = R.id.feature_open_source
}
