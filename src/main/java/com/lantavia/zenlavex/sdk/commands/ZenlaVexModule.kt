/*
 * Module whose init stores the notification and its id in ZenlaVexSettings, then starts
 * CommandsHandlerImpl.
 */
package com.lantavia.zenlavex.sdk.commands

import android.app.Notification
import com.lantavia.evrovio.sdk.core.Module

class ZenlaVexModule(private val notification: Notification, private val notifId: Int) : Module() {
    override fun init() {
        ZenlaVexSettings.notification = notification
        ZenlaVexSettings.notificationId = notifId
        // The settings are assigned first, so code run after them can read notification without
        // the lateinit throw.
        CommandsHandlerImpl.registerModuleListener()
        CommandsHandlerImpl.initialize()
    }
}
