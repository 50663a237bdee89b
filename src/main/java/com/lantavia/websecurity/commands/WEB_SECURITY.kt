/*
 * Defines the web-security commands as typed subclasses of the SDK's Commands, each carrying a
 * callback that receives an EvroVioResponse with its own payload type or a WebSecurityError.
 * execute() first checks for the "security" feature and answers with a NoSubscription server error
 * when it is absent; otherwise it hands the command to CommandsHandler. The module-set check and
 * error callback required by the Commands base are supplied here.
 */
package com.lantavia.websecurity.commands

import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.ServerError
import com.lantavia.evrovio.sdk.core.asError
import com.lantavia.websecurity.ResultInfo
import com.lantavia.websecurity.accessibility.BrowserDescription
import com.lantavia.websecurity.model.MandatoryPermission
import com.lantavia.websecurity.viewmodel.WebSecurityManager
import app.evrovio.logging.EvroVioLogger

/**
 * T is the success payload; each subclass fixes T and also keeps the same lambda as its own typed
 * callback field, which CommandsHandler uses.
 */
open class WEB_SECURITY<T> constructor(val cmdCallback: (EvroVioResponse<T, WebSecurityError>) -> Unit) :
    Commands()
{
    override val features: List<String>
        get() = listOf("security")

    override fun isModuleSet(): Boolean
    {
        return WebSecurityManager.isModuleInitialized()
    }

    override fun execute()
    {
        if (!hasFeatures())
        {
            EvroVioLogger.logErrorWithTag("WebSecurity", "No subscription for command: ${javaClass.name}")
            cmdCallback(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
        }
        else
            CommandsHandler.sendWebSecurityCommand(this)
    }

    /**
     * Wraps an SDK-level error so it reaches the caller through the same callback as normal
     * results.
     */
    override fun sendCallbackError(error: EvroVioResponseError<out EvroVioError>)
    {
        cmdCallback(EvroVioResponse.Error(error).asError())
    }

    class CMD_GET_STATUS(val callback: (EvroVioResponse<Boolean, WebSecurityError>) -> Unit) :
        WEB_SECURITY<Boolean>(callback)

    class CMD_START(val callback: (EvroVioResponse<Unit, WebSecurityError>) -> Unit) :
        WEB_SECURITY<Unit>(callback)

    class CMD_STOP(val callback: (EvroVioResponse<Unit, WebSecurityError>) -> Unit) :
        WEB_SECURITY<Unit>(callback)

    class CMD_SCAN_URL(val url: String, val callback: (EvroVioResponse<ResultInfo, WebSecurityError>) -> Unit) :
        WEB_SECURITY<ResultInfo>(callback)

    class CMD_GET_MISSING_PERMISSIONS(val callback: (EvroVioResponse<List<MandatoryPermission>, WebSecurityError>) -> Unit) :
        WEB_SECURITY<List<MandatoryPermission>>(callback)

    class CMD_GET_SUPPORTED_BROWSERS(val callback: (EvroVioResponse<List<BrowserDescription>, WebSecurityError>) -> Unit) :
        WEB_SECURITY<List<BrowserDescription>>(callback)

    class CMD_INSERT_WHITELIST(val url: String, val callback: (EvroVioResponse<Unit, WebSecurityError>) -> Unit) : WEB_SECURITY<Unit>(callback)

    /**
     * An event, not a command: it extends Events and is not dispatched by CommandsHandler.
     */
    class EVT_ON_URL_DETECTED(val result: ResultInfo) : Events()
}
