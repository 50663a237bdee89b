/*
 * Translates an SDK response error into the bridge's anomaly error type. The result is non-null
 * only when the error is a Feature error that wraps an AppAnomalyError. Callers should read null
 * as "not an anomaly error", not as a failure.
 */
package com.lantavia.evrovio.appanomaly.bridge.model.error

import com.lantavia.appanomaly.sdk.commands.AppAnomalyError
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppAnomalyErrorCodeResolver
import com.lantavia.evrovio.model.error.AppAnomalyErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

class AppAnomalyErrorCodeResolverImpl : AppAnomalyErrorCodeResolver {

    override fun getErrorType(
        error: EvroVioResponseError<*>
    ): AppAnomalyErrorType? {
        if (error is EvroVioResponseError.Feature<*>) {
            val e = error.error
            if (e is AppAnomalyError) {
                // An AppAnomalyError that matches none of these three branches falls through to
                // the final null, the same as an error of any other shape.
                when (e) {
                    AppAnomalyError.InitializationFailed -> return AppAnomalyErrorType.INITIALIZATION_FAILED
                    AppAnomalyError.MissingAccessibilityPermission -> return AppAnomalyErrorType.MISSING_ACCESSIBILITY_PERMISSION
                    AppAnomalyError.EmptyPackageName -> return AppAnomalyErrorType.EMPTY_PACKAGE_NAME
                }
            }
        }
        return null
    }
}
