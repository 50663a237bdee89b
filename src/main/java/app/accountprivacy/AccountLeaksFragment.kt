package app.accountprivacy

import com.bd.android.shared.SharedUtils

/**
 * The screen of one account's leaks is not in this app's code; only its feature id stands, which
 * ScreensRepository maps to the ACCOUNT_PRIVACY_DETAILS tag (a tag no screen is shown for).
 */
object AccountLeaksFragment {
    /** The id ScreensRepository.navigateToFeature opens the account's leaks by. */
    @JvmField
    val detailsId = SharedUtils.generateViewId()
}
