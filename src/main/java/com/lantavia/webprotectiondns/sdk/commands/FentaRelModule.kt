/*
 * A module that holds a whitelist id, a foreground notification and that notification's id (9999
 * by default). When it is initialised, it logs, stores itself in the shared `_wpModule` reference
 * and then registers the command handler's module listener.
 */
package com.lantavia.webprotectiondns.sdk.commands

import android.app.Notification
import com.lantavia.evrovio.sdk.core.Module
import app.evrovio.logging.EvroVioLogger

class FentaRelModule(
    val whitelistId: String,
    val foregroundNotification: Notification,
    val notificationId: Int = 9999
) : Module() {
    override fun init() {
        EvroVioLogger.logDebugWithTag(
            "FentaRelModule",
            "Module is initialized"
        )
        _wpModule = this
        CommandsHandlerImpl.registerModuleListener()
    }
}
