/*
 * Maps an SDK response error to an anti-theft error type: only Feature errors yield
 * ANTI_THEFT_ERROR.
 */
package com.lantavia.evrovio.antitheft.bridge.model.error

import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntiTheftErrorCodeResolver
import com.lantavia.evrovio.model.error.AntiTheftErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

internal class AntiTheftErrorCodeResolverImpl : AntiTheftErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AntiTheftErrorType? =
        if (error is EvroVioResponseError.Feature) {
            AntiTheftErrorType.ANTI_THEFT_ERROR
        } else {
            // Any other error kind, whatever its payload type, returns null.
            null
        }
}
