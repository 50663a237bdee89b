/*
 * Builds and sends in-process broadcasts for received push payloads, and builds the filter that
 * receivers use to match them. Regular push content goes out with the RECEIVE action and a bdpush
 * URI whose authority is the target app id, which is what createPushFilter matches. Chat pushes
 * use their own action, scheme and authority. Both senders copy JSON fields into String extras and
 * deliver them through LocalBroadcastManager, so only receivers registered in this process see
 * them.
 */
package com.bd.android.connect.push

import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.push.callback.PushTestingManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import org.json.JSONObject

object PushIntents {

    /** This method will return an IntentFilter object for a push message received with the given parameters.
     * @param partnerId The partner id which registered for push messages
     * @param appId The application ID used as data authority of the push message
     * */
    fun createPushFilter(
        partnerId: String,
        appId: String
    ): IntentFilter {
        val result = IntentFilter("com.lantavia.fcm.intent.RECEIVE")
        // Two authorities are accepted, the app id and the partner's connect_mgmt authority, so
        // one receiver can match both kinds of push.
        result.addDataAuthority(appId, null)
        result.addDataAuthority("$partnerId.connect_mgmt", null)
        if (!result.hasDataScheme("bdpush")) result.addDataScheme("bdpush")
        return result
    }

    @JvmStatic
    fun sendCometChatPush(context: Context, message: JSONObject) {
        BDUtils.logDebugDebug(
            GoogleRegistrar.TAG,
            "processCometChatPushContent() - message = $message"
        )
        val extras = Bundle()
        val it = message.keys()
        // Every value is stored as a string via optString, so numbers and nested objects arrive as
        // their text form.
        while (it.hasNext()) {
            val key = it.next()
            extras.putString(key, message.optString(key))
        }
        val intent = Intent("com.lantavia.cometchat.fcm.intent.RECEIVE")
        intent.putExtras(extras)
        val builder = Uri.Builder()
        builder.scheme("cometchatpush")
        builder.authority("com.lantavia.chatandroidsdk")
        intent.data = builder.build()
        BDUtils.logDebugDebug(GoogleRegistrar.TAG, "processCometChatPushContent() - sendBroadcast()")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun sendPushContent(context: Context, content: JSONObject) {
        val extras = Bundle()
        val keys = content.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Only values that are themselves JSON objects are copied, as their JSON text; plain
            // string, number or boolean fields are left out of the extras.
            if (content[key] is JSONObject) {
                extras.putString(key, content.optString(key))
            }
        }
        PushTestingManager.processEvent(content)
        val intent = Intent("com.lantavia.fcm.intent.RECEIVE")
        intent.putExtras(extras)
        // When no app id is found in the extras, the intent has no data URI and so cannot match a
        // filter from createPushFilter, which requires the bdpush scheme.
        val targetPkg = BDUtils.getAppId(extras)
        targetPkg?.run {
            val builder = Uri.Builder()
            builder.scheme("bdpush")
            builder.authority(this)
            intent.data = builder.build()
        }

        BDUtils.reportMessage(SharedUtils.getCrashReporter(), "PushService.onMessageReceived")

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }


}
