package com.lantavia.evrovio.zenlavex.bridge.model.error

import com.lantavia.evrovio.bridge.sdkmodules.model.error.ZenlaVexErrorCodeResolver
import com.lantavia.evrovio.model.error.ZenlaVexErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.zenlavex.sdk.commands.ZenlaVexError

/**
 * Only a feature error wrapping ZenlaVexError.InitializationFailed maps to a type. Every other
 * error, including other ZenlaVexError values, resolves to null.
 */
class ZenlaVexErrorCodeResolverImpl : ZenlaVexErrorCodeResolver {

    override fun getErrorType(error: EvroVioResponseError<*>): ZenlaVexErrorType? =
        if (error is EvroVioResponseError.Feature<*>) {
            if (error.error is ZenlaVexError) {
                val zenlaVexError = error.error
                if (zenlaVexError == ZenlaVexError.InitializationFailed) {
                    ZenlaVexErrorType.INITIALIZATION_FAILED
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
}
