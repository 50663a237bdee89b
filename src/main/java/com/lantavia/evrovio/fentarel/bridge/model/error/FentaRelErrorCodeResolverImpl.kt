/*
 * Translates an SDK response error into a FentaRelErrorType so callers receive one of four enum
 * values or null. It unwraps the payload of a Feature error and matches it against FentaRelError
 * cases.
 */
package com.lantavia.evrovio.fentarel.bridge.model.error

import com.lantavia.evrovio.bridge.sdkmodules.model.error.FentaRelErrorCodeResolver
import com.lantavia.evrovio.model.error.FentaRelErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.webprotectiondns.sdk.commands.FentaRelError

internal class FentaRelErrorCodeResolverImpl : FentaRelErrorCodeResolver {

    /**
     * Only a Feature error wrapping a FentaRelError maps to a type. Any other error yields
     * null.
     */
    override fun getErrorType(error: EvroVioResponseError<*>): FentaRelErrorType? {
        if (error is EvroVioResponseError.Feature<*>) {
            val feature = error as? EvroVioResponseError.Feature<*>
            val e = feature?.error as? FentaRelError ?: return null

            // AlreadyStarted and Unknown match by equality, while NoVpnPermission and
            // AlreadyInstalled match by type, so any instance of those classes maps whatever it
            // holds. Any other FentaRelError case falls to else and yields null.
            return when (e) {
                FentaRelError.AlreadyStarted -> FentaRelErrorType.ALREADY_STARTED
                is FentaRelError.NoVpnPermission -> FentaRelErrorType.NO_VPN_PERMISSION
                is FentaRelError.AlreadyInstalled -> FentaRelErrorType.ALREADY_INSTALLED
                FentaRelError.Unknown -> FentaRelErrorType.UNKNOWN_ERROR
                else -> null
            }
        }

        return null
    }
}
