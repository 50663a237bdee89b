package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

/**
 * Error codes shared by every feature: account, server and HTTP failures.
 */
enum class EvrovioCommonErrorType(val code: String) : ErrorCode {
    UNKNOWN_ERROR("unknownError"),
    HTTP("http"),
    NOT_LOGGED_IN("notLoggedIn"),
    NO_SUBSCRIPTION("noSubscription"),
    WRONG_CREDENTIALS("wrongCredentials"),
    SERVER_ERROR("serverError"),
    NO_AVAILABLE_SLOTS("noAvailableSlots"),
    NO_INTERNET("noInternet"),
    MISSING_GROUPS("missingGroups"),
    DUPLICATED_SUBSCRIPTION_CHECK("duplicatedSubscriptionCheck"),
    INVALID_CONFIGURATION("invalidConfiguration");

    override val errorCode: String
        get() = code
}

/**
 * A missing or invalid SDK setting, whichever parameter it names.
 */
fun mapErrorCode(error: EvroVioResponseError.InvalidConfiguration): ErrorCode =
    EvrovioCommonErrorType.INVALID_CONFIGURATION
