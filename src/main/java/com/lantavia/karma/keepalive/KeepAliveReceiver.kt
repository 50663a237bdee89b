/*
 * Handles the daily keep-alive broadcast. Only when an account is logged in does it ask
 * ProductKeepAliveHandler to post keep-alive events; other actions and a null context or intent
 * are ignored.
 */
package com.lantavia.karma.keepalive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bd.android.connect.login.ConnectAccountUtils

class KeepAliveReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        when (intent.action) {
            ProductKeepAliveHandler.ACTION_DAILY_KEEP_ALIVE -> {
                if (!ConnectAccountUtils.isLoggedIn())
                    return
                ProductKeepAliveHandler.trackProductKeepAlive()
            }
        }
    }
}
