/*
 * Maps an SDK response error to a ManagementErrorType for the bridge; as written, getErrorType
 * returns null for every input it receives.
 */
package com.lantavia.evrovio.management.bridge.model.error

import com.lantavia.evrovio.bridge.sdkmodules.model.error.ManagementErrorCodeResolver
import com.lantavia.evrovio.model.error.ManagementErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.management.sdk.commands.ManagementError

class ManagementErrorCodeResolverImpl : ManagementErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ManagementErrorType? {
        // Feature errors that wrap a ManagementError reach the when, whose only branch is else;
        // all other errors take the outer else.
        return if (error is EvroVioResponseError.Feature<*> && error.error is ManagementError) {
            return when (error.error) {
                else -> {
                    null
                }
            }
        } else null
    }
}
