package com.lantavia.evrovio.websecurity.bridge.model.error

import com.lantavia.evrovio.bridge.sdkmodules.model.error.WebSecurityErrorCodeResolver
import com.lantavia.evrovio.model.error.WebSecurityErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.websecurity.commands.WebSecurityError

/**
 * Always returns null, so no EvroVioResponseError, web security or otherwise, maps to a
 * WebSecurityErrorType here.
 */
internal class WebSecurityErrorCodeResolverImpl : WebSecurityErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): WebSecurityErrorType? {
        (error as? EvroVioResponseError.Feature<*>)?.let { errWrapper ->
            val actualError = errWrapper.error
            if (actualError is WebSecurityError) {
                // web security errors are not mapped to an error type
            }
        }

        return null
    }
}
