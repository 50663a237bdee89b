/*
 * Handles a broadcast with one specific action: when it matches and logging is enabled, it creates
 * SettingsManager2 from the received context, asks it to disable device admin, and logs the
 * removal.
 */
package com.lantavia.antitheft.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bd.android.shared.BDUtils
import app.evrovio.logging.EvroVioLogger

class DisableDeviceAdminReceiver : BroadcastReceiver() {
    private val tag = DisableDeviceAdminReceiver::class.java.simpleName
    private val actionName = "com.lantavia.antitheft.sdk.ACTION_DISABLE_DEVICE_ADMIN"
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: return

        if (context == null) return

        // Both checks must pass; another action, or a matching one while BDUtils.isLogEnabled() is
        // false, is ignored with no change.
        if (action == actionName && BDUtils.isLogEnabled()) {
            SettingsManager2.createInstance(context)
            SettingsManager2.getInstance().disableDeviceAdmin()
            EvroVioLogger.logInfoWithTag(tag, "Device admin removed!")
        }
    }
}
