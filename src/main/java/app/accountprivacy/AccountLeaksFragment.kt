package app.accountprivacy

import com.chilisecurity.security.R

/**
 * The account details (leaks) screen is not part of this app; only its feature id stands, which
 * ScreensRepository maps to the ACCOUNT_PRIVACY_DETAILS tag (a tag no screen is shown for).
 */
object AccountLeaksFragment {
    @JvmField
    val detailsId = R.id.feature_account_privacy_details
}
