/*
 * Receives the PIN-update broadcast and, on a new thread, replays the JSON cloud request carried
 * in its "payload" extra. The thread parses the envelope, looks up login data for the app id and
 * sends the request. A non-200 reply re-queues the same envelope under the same action, while a
 * 200 marks the password as synced.
 */
package com.lantavia.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.shared.SharedUtils;
import app.cloud.CloudMessenger;

import org.json.JSONException;
import org.json.JSONObject;

public class DelayedActionsReceiver extends BroadcastReceiver {

    /**
     * The work runs off the main thread because sendCloudMessage makes a network call, which
     * Android forbids on the main thread. A missing field, missing login data or a JSONException
     * ends the thread silently, with no retry.
     */
    private static void runPayloadInBackground(final Context context, final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent == null)
                    return;
                String jsonStr = intent.getStringExtra("payload");
                if (jsonStr == null)
                    return;
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String service = json.optString("service", null);
                    if (service == null)
                        return;
                    String method = json.optString("method", null);
                    if (method == null)
                        return;
                    String appCloudId = json.optString("app_id", null);
                    if (appCloudId == null)
                        return;
                    JSONObject payload = json.optJSONObject("payload");
                    if (payload == null)
                        return;
                    JSONObject loginData = ConnectLoginHelper.getLoginData(appCloudId);
                    if (loginData == null)
                        return;
                    // Only 200 counts as success. Any other code, such as 401 or 500, re-enqueues
                    // the unchanged service, method, app id and payload.
                    int code = CloudMessenger.sendCloudMessage(service, method, payload, loginData);
                    if (code != 200) {
                        if (context != null) {
                            CloudMessenger.enqueueCloudMessage(context, "com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE", service, method, appCloudId, payload);
                        }
                    } else {
                        SharedUtils.setPasswordSync(true);
                    }

                } catch (JSONException e) {
                    // malformed payload, nothing to do
                }
            }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        switch (action) {
            case "com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE":
                // Only intents carrying the payload extra reach the thread. Other actions match no
                // case in the switch and are ignored.
                if (!intent.hasExtra("payload"))
                    return;
                runPayloadInBackground(context, intent);
                break;
        }
    }
}
