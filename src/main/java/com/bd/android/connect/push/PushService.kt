/*
 * Receives Firebase Cloud Messaging callbacks for the app. Each data message is first handed as
 * text to an optional monitor and then routed by its keys: a content field goes to
 * PushIntents.sendPushContent, while an alert and message pair goes to the chat broadcast. A
 * refreshed token is compared with the stored global token. Only a change resets every client's
 * status and asks FcmManager, when it is initialized, to process pending requests.
 */
package com.bd.android.connect.push

import app.push.callback.PushMessageMonitor
import com.bd.android.shared.BDUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject

class PushService : FirebaseMessagingService() {

    /**
     * Returns null instead of calling getInstance when FcmManager is not initialized, so callers
     * can skip the work.
     */
    private fun getPushHandler(): FcmManager? {
        return when (FcmManager.isInitialized()) {
            true -> {
                FcmManager.getInstance()
            }
            false -> null
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // Messages with an empty data map, such as notification-only ones, are ignored entirely,
        // including by the monitor.
        if (data.isNotEmpty()) {
            BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("Message data payload: $data"))
            val pushMessageMonitor: PushMessageMonitor? = FcmManager.getListener()
            // Pass the push message to the listener (if it was set)
            pushMessageMonitor?.onPushReceived(data.toString(), this)

            // content takes precedence, so a payload that also has alert and message is handled
            // only as a regular push.
            if (data.containsKey("content")) {
                // Malformed JSON in the field is logged and the message is dropped; nothing else
                // happens for it.
                try {
                    val gaiaPush = data["content"]
                    BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("Connect push - content = $gaiaPush"))
                    gaiaPush?.let { content ->
                        val jsonObject = JSONObject(content)
                        PushIntents.sendPushContent(
                            this@PushService,
                            jsonObject
                        )
                    }

                } catch (e: JSONException) {
                    BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("Error getting content payload"))
                }
            } else if (data.containsKey("alert") && data.containsKey("message")) {
                try {
                    val cometChat = data["message"]
                    BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("CometChat push - content = $cometChat"))
                    cometChat?.let { content ->
                        val jsonObject = JSONObject(content)
                        PushIntents.sendCometChatPush(
                            this@PushService,
                            jsonObject
                        )
                    }
                } catch (e: JSONException) {
                    BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("Error getting message payload"))
                }
            }

        }
    }



    /**
     * Called when the FCM registration token is updated.
     * */
    override fun onNewToken(token: String) {
        BDUtils.logDebugInfo(GoogleRegistrar.TAG, ("==== START Refreshed FCM token ===="))
        val pushSettings = PushSettings.getInstance(applicationContext)
        val oldToken = pushSettings.globalToken
        BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("Old token: ->$oldToken<-"))
        BDUtils.logDebugDebug(GoogleRegistrar.TAG, ("New token: ->$token<-"))
        // Equal tokens skip every step, so a repeated callback with the same token causes no
        // status reset.
        if (token != oldToken) {
            BDUtils.logDebugDebug(
                GoogleRegistrar.TAG,
                ("The new FCM token is different from the old one. Updating it...")
            )
            // Update status for all Connect clients
            pushSettings.setStatusForAll("not_set")

            // Save the new global FCM token
            pushSettings.globalToken = token

            // Process pending requests
            val fcmManager: FcmManager? = getPushHandler()
            // Runs after the new token is saved, so the settings already hold it while pending
            // requests are processed.
            fcmManager?.processPending()
        } else BDUtils.logDebugDebug(
            GoogleRegistrar.TAG,
            ("The new FCM token is the same as the old one. Nothing to do here!")
        )

        BDUtils.logDebugInfo(GoogleRegistrar.TAG, ("==== END Refreshed FCM token ===="))
    }

}
