/*
 * Module entry point: init first stores the notification and its id in AppAnomalySettings, then
 * registers the module listener, then runs CommandsHandlerImpl.initialize.
 */
package com.lantavia.appanomaly.sdk.commands

import android.app.Notification
import com.lantavia.evrovio.sdk.core.Module

class AppAnomalyModule(
    private val notification: Notification,
    private val notificationId: Int) : Module() {

    override fun init() {
        AppAnomalySettings.notif = notification
        AppAnomalySettings.notifId = notificationId
        CommandsHandlerImpl.registerModuleListener()
        CommandsHandlerImpl.initialize()
    }
}
