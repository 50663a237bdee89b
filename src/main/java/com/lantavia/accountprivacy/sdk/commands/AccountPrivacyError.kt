/*
 * Error family delivered to account-privacy callbacks. Unknown keeps a raw numeric code, while the
 * other cases are singletons, so callers can match them directly in a when.
 */
package com.lantavia.accountprivacy.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class AccountPrivacyError : EvroVioError() {
    class Unknown(val code: Int) : AccountPrivacyError()
    object InvalidParameterEmail : AccountPrivacyError()
    object DuplicateEmail : AccountPrivacyError()
    object EmailBanned : AccountPrivacyError()
    object EmailNotFound : AccountPrivacyError()
    object LimitReached : AccountPrivacyError()
    object ResendLimitReached : AccountPrivacyError()
    object InvalidCode : AccountPrivacyError()
    object ForeverLimitReached : AccountPrivacyError()
    object InvalidPair : AccountPrivacyError()
}
