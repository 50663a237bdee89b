package com.lantavia.evrovio.sdk.core

/**
 * With out variance and Nothing, Success and Error fit any EvroVioResponse<T, Y>.
 */
sealed class EvroVioResponse<out T, out Y : EvroVioError> {
    class Success<T>(val response: T) : EvroVioResponse<T, Nothing>()

    class Error<Y : EvroVioError>(val error: EvroVioResponseError<Y>) :
        EvroVioResponse<Nothing, Y>()

    fun isSuccess(): Boolean =
        this is Success

    fun isError(): Boolean =
        this is Error
}
