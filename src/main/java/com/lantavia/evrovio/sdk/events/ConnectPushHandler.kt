/*
 * Serves as a broadcast receiver base class that reads the "app_fields" extra as a JSON object. It
 * wraps that object in an EventPayload and hands it to the subclass's handleEvent.
 */
package com.lantavia.evrovio.sdk.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.evrovio.logging.EvroVioLogger
import app.events2.EventPayload
import org.json.JSONObject

abstract class ConnectPushHandler : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val keys = intent?.extras
        if (keys != null) {
            val appFieldsJson: JSONObject
            try {
                // A missing key becomes an empty string, which JSONObject rejects, so the catch
                // logs the error and the event is dropped.
                val appFields = keys.getString("app_fields") ?: ""
                appFieldsJson = JSONObject(appFields)
            } catch (e: Exception) {
                EvroVioLogger.logError("Error parsing event payload: ${e.message}")
                return
            }
            handleEvent(EventPayload(appFieldsJson))
        } else {
            EvroVioLogger.logDebugDefaultTag("No extras received on Event")
        }
    }

    internal abstract fun handleEvent(event: EventPayload)
}
