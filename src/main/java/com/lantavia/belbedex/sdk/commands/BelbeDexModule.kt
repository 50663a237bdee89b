/*
 * Module entry point: init stores the notification and its id in BelbeDexSettings, then registers
 * the module listener and initializes CommandsHandlerImpl.
 */
package com.lantavia.belbedex.sdk.commands

import android.app.Notification
import com.lantavia.evrovio.sdk.core.Module

class BelbeDexModule(private val notification: Notification, private val notificationId: Int): Module(){

    override fun init() {
        BelbeDexSettings.notif = notification
        BelbeDexSettings.notifId = notificationId
        CommandsHandlerImpl.registerModuleListener()
        CommandsHandlerImpl.initialize()
    }
}
