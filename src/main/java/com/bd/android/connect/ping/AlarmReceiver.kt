/*
 * Handles the daily ping alarm broadcast. It sends a ping with the ConnectLoginManager appId, but
 * only after confirming that an account is logged in and that the manager is initialized. Any
 * other action is only logged as an error.
 */
package com.bd.android.connect.ping

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.shared.BDUtils
import pingsender.sendPing

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Both parameters are nullable in this override, and either being null aborts with an error
     * log and no ping.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            BDUtils.logDebugError("ConnectPingReceiver", "context is null")
            return
        }

        if (intent == null) {
            BDUtils.logDebugError("ConnectPingReceiver", "intent is null")
            return
        }

        val action = intent.action
        BDUtils.logDebugInfo("ConnectPingReceiver", "received action=$action")
        when (action) {
            "com.lantavia.connect.daily.ping" -> {
                // The alarm firing alone never pings: with no logged-in account the receiver
                // returns silently.
                if (!ConnectAccountUtils.isLoggedIn()) {
                    BDUtils.logDebugInfo("ConnectPingReceiver", "user is not loggedIn -> return")
                    return
                }
                val connectSdkLoginManagerHolder = ConnectLoginManager
                // requireInstance is reached only after isInitialized returns true, so the appId
                // read below always comes from an initialized manager.
                if (!connectSdkLoginManagerHolder.isInitialized()) {
                    BDUtils.logDebugInfo("ConnectPingReceiver", "ConnectLoginManager is not initialized -> return")
                    return
                }
                val connectLoginManager =
                    connectSdkLoginManagerHolder.requireInstance()
                val appId = connectLoginManager.appId
                sendPing(context, appId)
            }
            else -> {
                BDUtils.logDebugError("ConnectPingReceiver", "unknown action received, check the code")
            }
        }
    }
}
