/*
 * Defines the chat-protection command family. Each nested CMD_ class fixes the result type its
 * callback receives. execute either answers at once with a NoSubscription error or passes the
 * command to CommandsHandlerImpl. Errors from elsewhere arrive through sendCallbackError. The EVT_
 * classes are events, not commands.
 */
package com.lantavia.belbedex.sdk.commands

import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.ServerError

open class CHAT_PROTECTION<T>(val cmdCallback: (EvroVioResponse<T, BelbeDexError>) -> Unit) : Commands() {
    /**
     * The module counts as set only after CommandsHandlerImpl reports that it is initialized.
     */
    override fun isModuleSet() : Boolean {
        return CommandsHandlerImpl.isModuleInitialized()
    }

    override val features: List<String>
        get() = listOf("chat_protection")

    override fun execute() {
        // Without the feature, the caller gets a Server NoSubscription error and the handler is
        // never reached.
        if (!hasFeatures()) {
            cmdCallback(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
        } else {
            CommandsHandlerImpl.sendBelbeDexCommand(this)
        }
    }

    /**
     * Because of type erasure the cast is unchecked, so it succeeds for any EvroVioResponseError
     * and only narrows the static type that cmdCallback receives.
     */
    @Suppress("UNCHECKED_CAST")
    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        cmdCallback(EvroVioResponse.Error(error as EvroVioResponseError<BelbeDexError>))
    }

    class CMD_IS_AVAILABLE(val callback: (EvroVioResponse<Boolean, BelbeDexError>) -> Unit): CHAT_PROTECTION<Boolean>(callback)

    class CMD_START(val callback: (EvroVioResponse<Unit, BelbeDexError>) -> Unit): CHAT_PROTECTION<Unit>(callback)

    class CMD_STOP(val callback: (EvroVioResponse<Unit, BelbeDexError>) -> Unit): CHAT_PROTECTION<Unit>(callback)

    class CMD_GET_MISSING_PERMISSIONS(val callback: (EvroVioResponse<List<BelbeDexPermission>, BelbeDexError>) -> Unit): CHAT_PROTECTION<List<BelbeDexPermission>>(callback)

    class CMD_IS_FEATURE_ON(val callback: (EvroVioResponse<Boolean, BelbeDexError>) -> Unit): CHAT_PROTECTION<Boolean>(callback)

    class CMD_ADD_EXCEPTION(val url: String, val callback: (EvroVioResponse<Unit, BelbeDexError>) -> Unit): CHAT_PROTECTION<Unit>(callback)

    class CMD_REMOVE_EXCEPTION(val url: String, val callback: (EvroVioResponse<Unit, BelbeDexError>) -> Unit): CHAT_PROTECTION<Unit>(callback)

    class CMD_GET_EXCEPTIONS(val callback: (EvroVioResponse<List<String>, BelbeDexError>) -> Unit): CHAT_PROTECTION<List<String>>(callback)

    class EVT_CHAT_ALERT(val alert: ChatAlert): Events()

    class EVT_SOCIAL_APP_PROTECTED(val packageName: String, val appCategory: String?): Events()
}
