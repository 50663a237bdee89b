/*
 * Broadcast receiver that, given a non-null context and a connected network, asks the firewall
 * engine to refresh DNS, but only while the firewall is active.
 */
package com.lantavia.webprotectiondns.sdk.internal.connections

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bd.android.shared.BDUtils

import app.weldedor.Firewall

class DNSUpdater : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            if (!BDUtils.isNetworkConnected(context)) {
                return
            }

            if (Firewall.isActive()) {
                Firewall.getEngineInstance().refreshDns(it)
            }
        }
    }

    companion object
}
