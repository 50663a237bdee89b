package com.lantavia.applock.sdk.commands

import android.app.Notification
import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.Module

/**
 * Class that holds the state of the module
 */
class AppLockModule(

    /**
     * Maximum number of images taken by SnapPhoto
     */
    val maxPhotos: Int = 3,

    /**
     * Notification object used by Foreground service for AppLock
     */
    val notification: Notification? = null,

    /**
     * Notification ID used by Foreground service for AppLock
     */
    val notifId: Int = 9999

) : Module() {

    override fun init() {
        EvroVioLogger.logDebugWithTag("AppLockModule", "Module is initialized")

        // set evrovio module
        _appLockModule = this

        CommandsHandlerImpl.initAppLock()
    }
}
