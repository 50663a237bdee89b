/*
 * Turns a response error into the string code of a matching ErrorCode, with unrecognized cases
 * falling back to a common unknown-error code.
 */
package com.lantavia.evrovio.model.error.mapper

import com.lantavia.evrovio.bridge.sdkmodules.model.error.ErrorCodeResolver
import com.lantavia.evrovio.model.error.EvrovioCommonErrorType
import com.lantavia.evrovio.model.error.mapErrorCode
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError

/**
 * The resolver is used only for feature errors, and passing null makes those report the
 * unknown-error code.
 */
fun <T: EvroVioError> EvroVioResponseError<T>.getCode(errorCodeResolver: ErrorCodeResolver?): String {
    // A feature error whose resolved type is null or not an ErrorCode also ends up as
    // UNKNOWN_ERROR, because as? yields null there.
    val errorCode = when (this) {
        is EvroVioResponseError.Feature -> errorCodeResolver?.getErrorType(this) as? ErrorCode ?: EvrovioCommonErrorType.UNKNOWN_ERROR
        is EvroVioResponseError.Http -> EvrovioCommonErrorType.HTTP
        is EvroVioResponseError.InvalidConfiguration -> mapErrorCode(this)
        is EvroVioResponseError.NotLoggedIn -> EvrovioCommonErrorType.NOT_LOGGED_IN
        is EvroVioResponseError.Server -> {
            // Each listed server error subtype maps to its own common error type.
            when (this.error) {
                is ServerError.NoSubscription -> EvrovioCommonErrorType.NO_SUBSCRIPTION
                is ServerError.WrongCredentials -> EvrovioCommonErrorType.WRONG_CREDENTIALS
                is ServerError.Other -> EvrovioCommonErrorType.SERVER_ERROR
                is ServerError.NoAvailableSlots -> EvrovioCommonErrorType.NO_AVAILABLE_SLOTS
                is ServerError.NoInternet -> EvrovioCommonErrorType.NO_INTERNET
                is ServerError.MissingGroups -> EvrovioCommonErrorType.MISSING_GROUPS
                is ServerError.DuplicatedSubscriptionCheck -> EvrovioCommonErrorType.DUPLICATED_SUBSCRIPTION_CHECK
            }
        }
        else -> EvrovioCommonErrorType.UNKNOWN_ERROR
    }
    // Only the string is returned, so callers compare codes as text rather than as enum constants.
    return errorCode.errorCode
}
