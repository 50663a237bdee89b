/*
 * Defines the app-anomaly command family. Each nested CMD_ subclass fixes the result type T and
 * carries a callback typed to match, and EVT_ALERT wraps an AppAnomalyAlert as an event. Calling
 * execute() either hands the command to CommandsHandlerImpl, which picks the handler by subclass
 * and answers through the callback, or answers at once with a NoSubscription server error.
 */
package com.lantavia.appanomaly.sdk.commands

import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.ServerError

open class APP_ANOMALY<T>(val cmdCallback: ((EvroVioResponse<T, AppAnomalyError>) -> Unit)): Commands() {


    class CMD_IS_AVAILABLE(val callback: ((EvroVioResponse<Boolean, AppAnomalyError>) -> Unit)): APP_ANOMALY<Boolean>(callback)
    class CMD_GET_MISSING_PERMISSIONS(val callback: ((EvroVioResponse<List<AppAnomalyPermission>, AppAnomalyError>) -> Unit)): APP_ANOMALY<List<AppAnomalyPermission>>(callback)
    class CMD_ENABLE(val callback: ((EvroVioResponse<Unit, AppAnomalyError>) -> Unit)): APP_ANOMALY<Unit>(callback)
    class CMD_DISABLE(val callback: ((EvroVioResponse<Unit, AppAnomalyError>) -> Unit)): APP_ANOMALY<Unit>(callback)
    class CMD_IS_FEATURE_ON(val callback: ((EvroVioResponse<Boolean, AppAnomalyError>) -> Unit)): APP_ANOMALY<Boolean>(callback)
    class CMD_ADD_EXCEPTION(val packageName: String, val callback: ((EvroVioResponse<Unit, AppAnomalyError>) -> Unit)): APP_ANOMALY<Unit>(callback)
    class CMD_REMOVE_EXCEPTION(val packageName: String, val callback: ((EvroVioResponse<Unit, AppAnomalyError>) -> Unit)): APP_ANOMALY<Unit>(callback)
    class CMD_GET_EXCEPTIONS(val callback: ((EvroVioResponse<List<String>, AppAnomalyError>) -> Unit)): APP_ANOMALY<List<String>>(callback)

    class EVT_ALERT(val alert: AppAnomalyAlert) : Events()


    /**
     * Returns true only after CommandsHandlerImpl.registerModuleListener has run, which
     * AppAnomalyModule.init does before initialize.
     */
    override fun isModuleSet(): Boolean {
        return CommandsHandlerImpl.isModuleInitialized
    }


    override val features: List<String>
        get() = listOf("app_anomaly")

    /**
     * The cast is unchecked because generic types are erased at runtime, so it cannot fail when it
     * runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        cmdCallback(EvroVioResponse.Error(error) as EvroVioResponse<T, AppAnomalyError>)
    }

    override fun execute() {
        // When hasFeatures() is false the handler is never reached, and the caller gets
        // ServerError.NoSubscription through cmdCallback.
        if (hasFeatures())
            CommandsHandlerImpl.sendAppAnomalyCommand(this)
        else
            cmdCallback.invoke(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
    }
}
