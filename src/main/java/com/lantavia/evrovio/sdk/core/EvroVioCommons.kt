/*
 * Extension helpers that wrap plain values and errors into EvroVioResponse, and that chain, unwrap
 * or fold those results without explicit when blocks at the call site.
 */
package com.lantavia.evrovio.sdk.core

internal fun <T> T.wrap() =
    EvroVioResponse.Success(this)

/**
 * Builds a complete Error response, while wrapFeatureError below returns only the Feature error
 * for callers that build the response themselves.
 */
internal fun <T : EvroVioError> T.wrapFullError() =
    EvroVioResponse.Error(EvroVioResponseError.Feature(this))

internal fun <T : EvroVioError> T.wrapFeatureError(): EvroVioResponseError<T> =
    EvroVioResponseError.Feature(this)

fun <T, Y : EvroVioError, U> EvroVioResponse<T, Y>.mapBoth(
    success: (T) -> U,
    failure: (EvroVioResponseError<Y>) -> U
): U =
    when (this) {
        is EvroVioResponse.Success -> success(this.response)
        is EvroVioResponse.Error -> failure(this.error)
    }

/**
 * A null receiver becomes an Error built by the lambda, which is not called otherwise; any
 * non-null value becomes a Success.
 */
fun <T, Y: EvroVioError> T?.toResultOr(error: () -> EvroVioResponseError<Y>) =
    if (this == null) {
        EvroVioResponse.Error(error())
    } else {
        EvroVioResponse.Success(this)
    }

fun <T, Y : EvroVioError, F : EvroVioError> EvroVioResponse<T, Y>.asError() =
    this as EvroVioResponse<T, F>

fun <T, Y : EvroVioError, U> EvroVioResponse<T, Y>.asSuccess() =
    this as EvroVioResponse<U, Y>

/**
 * An Error passes through unchanged and transform runs only on a Success, so a chain of andThen
 * calls stops at the first failure.
 */
fun <T, Y : EvroVioError, U> EvroVioResponse<T, Y>.andThen(
    transform: (T) -> EvroVioResponse<U, Y>
): EvroVioResponse<U, Y> = when (this) {
    is EvroVioResponse.Error -> this
    is EvroVioResponse.Success -> transform(this.response)
}

fun <T, Y : EvroVioError> EvroVioResponse<T, Y>.getOrNull(): T? = when(this) {
    is EvroVioResponse.Error -> null
    is EvroVioResponse.Success -> this.response
}

fun <T, Y : EvroVioError> EvroVioResponse<T, Y>.getOrDefault(defaultValue: T): T = when(this) {
    is EvroVioResponse.Error -> defaultValue
    is EvroVioResponse.Success -> this.response
}

/**
 * Returns the typed error only for the Feature variant; Server, Http and the other variants give
 * null, just as Success does.
 */
fun <T, Y : EvroVioError> EvroVioResponse<T, Y>.getFeatureErrorOrNull(): Y? = when(this) {
    is EvroVioResponse.Error -> when (this.error) {
        is EvroVioResponseError.Feature<Y> -> this.error.error
        else -> null
    }
    else -> null
}
