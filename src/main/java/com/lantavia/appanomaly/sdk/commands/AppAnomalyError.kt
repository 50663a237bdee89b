/*
 * Errors specific to the app-anomaly commands, each a singleton subtype of EvroVioError.
 */
package com.lantavia.appanomaly.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class AppAnomalyError : EvroVioError() {
    object MissingAccessibilityPermission : AppAnomalyError()
    object EmptyPackageName : AppAnomalyError()
    object InitializationFailed : AppAnomalyError()
}
