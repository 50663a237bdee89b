/*
 * Commands and events for web protection. Each nested `CMD_` class carries its own arguments and a
 * typed callback. `execute` first calls `hasFeatures`. If that check fails, it answers at once
 * with a `NoSubscription` server error. Otherwise it hands the command to
 * `CommandsHandlerImpl.sendWPCommand`. The two `Events` classes describe a status change and a
 * blocked domain together with its threat names.
 */
package com.lantavia.webprotectiondns.sdk.commands

import android.app.Activity
import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.ServerError
import com.lantavia.evrovio.sdk.core.asError
import org.json.JSONObject

/**
 * `T` fixes what a successful response carries, for example `Boolean` for `CMD_GET_STATUS` and
 * `JSONObject` for `CMD_GET_THREATS`.
 */
open class WEB_PROTECTION<T>(val cmdCallback: (EvroVioResponse<T, FentaRelError>) -> Unit) :
    Commands() {

    override fun execute() {
        if (!hasFeatures()) {
            EvroVioLogger.logErrorWithTag(
                "FentaRel",
                "No subscription for command: ${this::class.java.name}"
            )
            cmdCallback.invoke(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
            // Returning here keeps the command from reaching the handler once its callback has
            // already been answered.
            return
        }
        CommandsHandlerImpl.sendWPCommand(this)
    }

    /**
     * The list is built again on each access.
     */
    override val features: List<String>
        get() = listOf("security", "ncc_lite", "ncc_full")

    /**
     * The answer depends only on the handler's shared flag, not on this command.
     */
    override fun isModuleSet(): Boolean {
        return CommandsHandlerImpl.isModuleInitialized
    }

    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        // `asError` adapts the generic error so that it fits this command's `EvroVioResponse<T,
        // FentaRelError>` callback.
        cmdCallback.invoke(EvroVioResponse.Error(error).asError())
    }

    class EVT_ON_STATUS_CHANGE(
        val status: Boolean
    ) : Events()

    class EVT_DOMAIN_BLOCKED(
        val domain: String,
        val threats: List<String>
    ) : Events()

    /**
     * Each subclass keeps its callback as a property as well as passing it to the base class.
     */
    class CMD_START_PROTECTION(
        val callback: (EvroVioResponse<Unit, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<Unit>(callback)

    class CMD_STOP_PROTECTION(
        val callback: (EvroVioResponse<Unit, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<Unit>(callback)

    class CMD_GET_STATUS(
        val callback: (EvroVioResponse<Boolean, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<Boolean>(callback)

    class CMD_REQUEST_VPN_PERMISSION(
        val activity: Activity,
        val callback: (EvroVioResponse<Unit, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<Unit>(callback)

    class CMD_PROFILE_INSTALLED(
        val callback: (EvroVioResponse<Boolean, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<Boolean>(callback)

    class CMD_GET_WHITELIST_DOMAINS(
        val callback: (EvroVioResponse<Set<WhitelistedDomain>, FentaRelError>) -> Unit
    ) : WEB_PROTECTION<Set<WhitelistedDomain>>(callback)

    class CMD_ADD_WHITELIST_DOMAINS(
        val domains: Set<WhitelistedDomain>,
        val callback: (EvroVioResponse<Unit, FentaRelError>) -> Unit
    ) : WEB_PROTECTION<Unit>(callback)

    /**
     * Domains are removed by plain name, while adding takes `WhitelistedDomain` entries that carry
     * a timeout.
     */
    class CMD_REMOVE_WHITELIST_DOMAINS(
        val domains: Set<String>,
        val callback: (EvroVioResponse<Unit, FentaRelError>) -> Unit
    ) : WEB_PROTECTION<Unit>(callback)

    class CMD_GET_THREATS @JvmOverloads constructor(
        val fromDate: String? = null,
        val toDate: String? = null,
        val count: Int = 20,
        val callback: (EvroVioResponse<JSONObject, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<JSONObject>(callback)

    class CMD_GET_SCAN_REPORT(
        val fromDate: String,
        val toDate: String,
        val callback: (EvroVioResponse<JSONObject, FentaRelError>) -> Unit
    ) :
        WEB_PROTECTION<JSONObject>(callback)

    class CMD_PAUSE_PROTECTION(
        val seconds: Long,
        val callback: (EvroVioResponse<PauseStatus, FentaRelError>) -> Unit,
    ) :
        WEB_PROTECTION<PauseStatus>(callback)

    /**
     * From Java, `CMD_GET_TOP_CATEGORIES(date, callback)` uses a count of 10.
     */
    class CMD_GET_TOP_CATEGORIES @JvmOverloads constructor(
        val date: String,
        val count: Int = 10,
        val callback: (EvroVioResponse<JSONObject, FentaRelError>) -> Unit
    ) : WEB_PROTECTION<JSONObject>(callback)
}
