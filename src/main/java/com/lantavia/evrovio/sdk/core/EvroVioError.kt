/*
 * Base for typed errors; the companion maps server codes to ServerError and treats 400..599 as
 * HTTP errors.
 */
package com.lantavia.evrovio.sdk.core

open class EvroVioError {

    companion object {
        fun getServerError(code: Int) = when (code) {
            32004 -> ServerError.WrongCredentials
            else -> ServerError.Other(code)
        }

        fun isHttpErrorCode(code: Int) = code in 400..599
    }
}
