/*
 * Handles a broadcast whose "payload" extra is a JSON string and uses it to rerun the DeviceMerger
 * duplication check. The payload must name an app_id, which is used to initialize the DeviceMerger
 * singleton if that has not happened yet. Malformed JSON or a missing payload is only logged.
 */
package com.bd.android.connect.devicemerge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bd.android.shared.BDUtils
import org.json.JSONException
import org.json.JSONObject

class DeviceMergerRetryReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "DeviceMergerRetryReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.extras?.getString("payload")?.let {
            try {
                val json = JSONObject(it)
                val appId = json.getString("app_id")
                // init has to run before getInstance, because this receiver may be the first code
                // to touch DeviceMerger in the process.
                if (!DeviceMerger.isInitialized()) {
                    DeviceMerger.init(context, appId)
                }
                val client = DeviceMerger.getInstance()
                // A missing periodic_check counts as false, so in that case the retry flag is
                // cleared before check runs.
                if (!json.optBoolean("periodic_check", false)) {
                    client.clearRetryFlag()
                }
                client.check(true)
                BDUtils.logDebugDebug(TAG, "Sent device duplication retry request")
            } catch (jsonException: JSONException) {
                BDUtils.logDebugError(TAG, "onReceive Payload Error " + jsonException.message)
            }
            // Returning here keeps the null-payload log below for payloads that are actually
            // absent.
            return
        }
        BDUtils.logDebugError(TAG, "onReceive payload is null")
    }
}
