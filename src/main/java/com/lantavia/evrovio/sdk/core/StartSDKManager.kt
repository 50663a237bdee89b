/*
 * Sends one start broadcast per action within the process and records each action sent. A repeat
 * call returns true without broadcasting again.
 */
package com.lantavia.evrovio.sdk.core

import android.content.Intent
import app.evrovio.logging.EvroVioLogger

object StartSDKManager {

    private val sdksStarted = LinkedHashSet<String>()

    fun startSDK(
        action: String
    ): Boolean {
        if (sdksStarted.contains(action)) {
            EvroVioLogger.logVerbose("SDK already started for action: $action")
            return true
        }

        // With no context it returns false and records nothing, so a later call will try again.
        val context = EvroVioProvider.context ?: return false
        EvroVioLogger.logVerbose("Initializing SDK for action: $action")

        val initIntent = Intent(action)
        // Setting the package limits delivery to this app's own receivers.
        initIntent.setPackage(context.packageName)

        initIntent.flags =
            Intent.FLAG_RECEIVER_FOREGROUND or Intent.FLAG_RECEIVER_NO_ABORT or Intent.FLAG_FROM_BACKGROUND

        context.sendBroadcast(initIntent)

        sdksStarted.add(action)

        return true
    }
}
