/*
 * Defines the scam-alert commands and events: each CMD subclass passes its typed callback up to
 * SCAM_ALERT as cmdCallback, and execute either answers at once with a NoSubscription error when
 * hasFeatures is false or passes the command to CommandsHandlerImpl. Errors raised later come back
 * through sendCallbackError on that same callback. Alerts reach listeners as EVT_ON_SMS_ALERT or
 * EVT_ON_NOTIFICATION_ALERT events.
 */
package com.lantavia.zenlavex.sdk.commands

import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.ServerError

open class SCAM_ALERT<T>(val cmdCallback: (EvroVioResponse<T, ZenlaVexError>) -> Unit) : Commands() {
    override val features: List<String>
        get() = listOf("scam_alert")

    class CMD_IS_AVAILABLE(val callback: (EvroVioResponse<Boolean?, ZenlaVexError>) -> Unit) : SCAM_ALERT<Boolean>(callback)

    class CMD_GET_MISSING_PERMISSIONS(val callback: (EvroVioResponse<List<ZenlaVexPermission>?, ZenlaVexError>) -> Unit) :
            SCAM_ALERT<List<ZenlaVexPermission>?>(callback)

    class CMD_GET_SMS_SCAN_STATUS(val callback: (EvroVioResponse<Boolean?, ZenlaVexError>) -> Unit) : SCAM_ALERT<Boolean?>(callback)
    class CMD_GET_NOTIFICATION_SCAN_STATUS(val callback: (EvroVioResponse<Boolean?, ZenlaVexError>) -> Unit) :
            SCAM_ALERT<Boolean?>(callback)

    class CMD_SET_SMS_SCAN_STATUS(val status: Boolean, val callback: (EvroVioResponse<Unit?, ZenlaVexError>) -> Unit) :
            SCAM_ALERT<Unit>(callback)

    class CMD_SET_NOTIFICATION_SCAN_STATUS(val status: Boolean, val callback: (EvroVioResponse<Unit?, ZenlaVexError>) -> Unit) :
            SCAM_ALERT<Unit>(callback)

    override fun isModuleSet(): Boolean = CommandsHandlerImpl.isModuleInitialized

    override fun execute() {
        if (!hasFeatures()) {
            // The callback answers without reaching CommandsHandlerImpl, and the return ends
            // execute, so the command is never sent.
            EvroVioResponse.Error<ZenlaVexError>(EvroVioResponseError.Server(ServerError.NoSubscription)).let {
                return cmdCallback.invoke(it)
            }
        }
        CommandsHandlerImpl.sendZenlaVexCommand(this)
    }

    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        // The cast is checked only against the erased class, so the ZenlaVexError type argument is
        // not verified at runtime.
        @Suppress("UNCHECKED_CAST")
        error as EvroVioResponseError<ZenlaVexError>

        cmdCallback.invoke(
                EvroVioResponse.Error(error)
        )
    }

    class EVT_ON_SMS_ALERT(val alert: SMSAlert) : Events()
    class EVT_ON_NOTIFICATION_ALERT(val alert: NotificationAlert) : Events()
}
