/*
 * Handles any broadcast it receives by rescanning the events repository on a background coroutine,
 * so onReceive returns at once.
 */
package com.lantavia.valdenor.sdk.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.evrovio.logging.EvroVioLogger
import events.storage.EventStorage

class CalendarChangesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        EvroVioLogger.logDebugWithTag("CalendarChangesReceiver", "Calendar events received")

        // A new scope is created per broadcast; the scan runs on the Default dispatcher and is not
        // awaited.
        CoroutineScope(Dispatchers.Default).launch {
            val valdeNorManager = EventStorage.getEventsRepository()
            valdeNorManager.scan()
        }
    }
}
