package com.lantavia.evrovio.valdenor.bridge.model.error

import com.lantavia.valdenor.sdk.commands.ValdeNorError
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ValdeNorErrorCodeResolver
import com.lantavia.evrovio.model.error.ValdeNorErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

/**
 * Every path returns null, so no error, Calendar Protection SDK error or not, is mapped to a
 * ValdeNorErrorType.
 */
class ValdeNorErrorCodeResolverImpl : ValdeNorErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ValdeNorErrorType? {
        if (error is EvroVioResponseError.Feature<*>) {
            if (error.error is ValdeNorError) {
                return null
            }
        }

        return null
    }
}
