/*
 * Maps an SDK response error to the app's account-privacy error type, or returns null when no
 * mapping applies. Only a feature-level error whose payload is an AccountPrivacyError can produce
 * a value; any other error kind yields null.
 */
package com.lantavia.evrovio.accountprivacy.bridge.model.error

import com.lantavia.accountprivacy.sdk.commands.AccountPrivacyError
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AccountPrivacyErrorCodeResolver
import com.lantavia.evrovio.model.error.AccountPrivacyErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

class AccountPrivacyErrorCodeResolverImpl : AccountPrivacyErrorCodeResolver {

    override fun getErrorType(error: EvroVioResponseError<*>): AccountPrivacyErrorType? {
        if (error is EvroVioResponseError.Feature<*>) {
            if (error.error is AccountPrivacyError) {
                // Each listed case maps to exactly one app type. Unknown is matched with an
                // is-check, so any instance of it maps to UNKNOWN_ERROR. Unlisted cases fall into
                // the empty else branch.
                when (error.error) {
                    AccountPrivacyError.DuplicateEmail -> return AccountPrivacyErrorType.DUPLICATE_EMAIL
                    AccountPrivacyError.EmailBanned -> return AccountPrivacyErrorType.ADD_BANNED_EMAIL
                    AccountPrivacyError.EmailNotFound -> return AccountPrivacyErrorType.EMAIL_NOT_FOUND
                    AccountPrivacyError.ForeverLimitReached -> return AccountPrivacyErrorType.ADD_EMAILS_ALL_TIME_LIMIT_REACHED
                    AccountPrivacyError.InvalidCode -> return AccountPrivacyErrorType.INVALID_CODE
                    AccountPrivacyError.InvalidPair -> return AccountPrivacyErrorType.INVALID_PAIR
                    AccountPrivacyError.InvalidParameterEmail -> return AccountPrivacyErrorType.INVALID_EMAIL
                    AccountPrivacyError.LimitReached -> return AccountPrivacyErrorType.VALIDATE_LIMIT_REACHED
                    AccountPrivacyError.ResendLimitReached -> return AccountPrivacyErrorType.RESEND_LIMIT_REACHED
                    is AccountPrivacyError.Unknown -> return AccountPrivacyErrorType.UNKNOWN_ERROR
                    else -> {}
                }
            }
        }
        // Reached for non-Feature errors, for feature errors from other modules and for unlisted
        // account-privacy cases.
        return null
    }
}
