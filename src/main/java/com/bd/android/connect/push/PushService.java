/*
 * Receives FCM callbacks: a data message's "content" field is parsed as JSON and passed to
 * MessageHandler, and a new token triggers PushManager.reregisterAll so pending fetches and
 * registrations are redone.
 */
package com.bd.android.connect.push;

import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import messaging.MessageHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends FirebaseMessagingService {

    /**
     * An empty token is ignored; PushManager.getInstance throws if init has not run.
     */
    private void handleNewToken(String token) {
        if (TextUtils.isEmpty(token))
            return;
        PushManager pushManager = PushManager.getInstance();
        if (pushManager != null) {
            pushManager.reregisterAll();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages without data are ignored, and so are those lacking a "content" key.
        if (data == null || data.size() <= 0) {
            return;
        }
        BDUtils.logDebug(FcmTokenManager.LOG_TAG, "Message data payload: " + data);
        PushManager.getLegacyCallback();
        {
            try {
                JSONObject content;
                String cdata = data.get("content");
                if (cdata == null)
                    return;
                // Malformed JSON in content is caught below and only logged, so the message is
                // dropped.
                content = new JSONObject(cdata);
                MessageHandler.handle(this, content);
            } catch (JSONException e) {
                BDUtils.logDebug(FcmTokenManager.LOG_TAG, "Error getting content payload");
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        BDUtils.logDebug(FcmTokenManager.LOG_TAG, "Refreshed FCM token");
        this.handleNewToken(token);
    }
}
