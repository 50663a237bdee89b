/*
 * Listens on the in-process local broadcast channel for the photo-taken action, rebuilds a
 * PhotoDetails from a JSON string extra, and posts an app-unlock event with it. register and
 * unregister share the registered flag, so repeated calls neither register the singleton twice nor
 * unregister it when absent. unlockType is shared state set from outside and read only when a
 * broadcast arrives.
 */
package com.lantavia.applock.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.lock2.AppLockUtils.postAppUnlockEvent
import app.evrovio.logging.EvroVioLogger
import com.lantavia.applock.sdk.commands.UnlockType
import com.lantavia.evrovio.sdk.core.PhotoDetails
import java.io.File
import org.json.JSONObject

internal object PhotoTakenReceiver : BroadcastReceiver() {

    private const val TAG = "PhotoTakenReceiver"
    /**
     * Read on each broadcast; while null, received photos are still parsed but no unlock event is
     * posted.
     */
    var unlockType: UnlockType? = null

    private var registered = false

    fun register(context: Context) {
        if (!registered) {
            val filter = IntentFilter("com.lantavia.applock.sdk.PHOTO_TAKEN")
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter)
            registered = true
            EvroVioLogger.logDebugWithTag(TAG, "PhotoTakenReceiver registered!")
        }
    }

    fun unregister(context: Context) {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            registered = false
            EvroVioLogger.logDebugWithTag(TAG, "PhotoTakenReceiver unregistered!")
        }
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored; the smart cast after this check lets
        // intent be used without null checks.
        if (intent?.action == "com.lantavia.applock.sdk.PHOTO_TAKEN") {
            EvroVioLogger.logDebugWithTag(TAG, "PhotoTakenReceiver onReceive")

            intent.extras?.let { extras ->
                val d = extras.getString("photo_details")?.let { JSONObject(it) }
                EvroVioLogger.logDebugWithTag(TAG, "PhotoTakenReceiver onReceive details: $d")
                d?.let {
                    // Each getString throws JSONException if its key is absent, and "time" must
                    // hold a numeric string or toLong throws.
                    val fileName = d.getString("file_name")
                    val file = File(d.getString("file"))
                    val appName = d.getString("app_name")
                    val packageName = d.getString("package_name")
                    val photoDetails = PhotoDetails(
                        fileName,
                        file,
                        d.getString("time").toLong(),
                        packageName,
                        appName
                    )
                    unlockType?.let {
                        postAppUnlockEvent(packageName, false, photoDetails, it)
                    }
                }

            }
        }
    }
}
