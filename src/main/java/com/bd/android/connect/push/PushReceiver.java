/*
 * Receives broadcasts and turns three actions into FcmManager calls: SEND registers a topic
 * subscription, REGISTRATION requests a Firebase token, and UNREGISTER removes a subscription.
 * Each case calls FcmManager.getInstance, which throws NotInitializedException if
 * FcmManager.initialize has not run, and passes no listener.
 */
package com.bd.android.connect.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.BDUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context or intent, or an intent without an action, ends the broadcast with no
		// effect.
		if (context == null || intent == null) {
			return;
		}

		String action = intent.getAction();
		if(action == null) {
			return;
		}
		BDUtils.logDebugDebug(TAG, "connect.push.PushReceiver onReceive action: " + action);

		String senderID = intent.getStringExtra("INTENT_EXTRAS_SENDER");
		String registrationToken;
		String topic;

		switch (action){
			case "com.lantavia.fcm.intent.SEND":
				registrationToken =  intent.getStringExtra("google_token");
				topic = intent.getStringExtra("push_topic");
				String appId = intent.getStringExtra("app_id");
				JSONObject connectDestination  = null;
				String STconnectDestination = intent.getStringExtra("connect_destination");
				// A malformed connect_destination is dropped to null instead of aborting, so the
				// registration still goes ahead without a destination.
				if(STconnectDestination != null) {
					try {
						connectDestination = new JSONObject(STconnectDestination);
					} catch (JSONException e) {
						connectDestination = null;
					}
				}

				// If any required extra is missing, the request is skipped silently;
				// connect_destination is the only optional one.
				if(senderID != null && registrationToken != null && topic != null && appId != null) {
					FcmManager.getInstance().registerPush(senderID,registrationToken,appId,topic, connectDestination, null);
				}
				break;
			case "com.lantavia.fcm.intent.REGISTRATION":
				if(senderID != null) {
					FcmManager.getInstance().registerGoogle(senderID, null, null);
				}
				break;
			case "com.lantavia.push.intent.UNREGISTER":
				String appIdUnreg = intent.getStringExtra("app_id");
				topic = intent.getStringExtra("push_topic");
				JSONObject connectDest = null;
				String STconnectDest = intent.getStringExtra("connect_destination");
				if(STconnectDest != null) {
					try {
						connectDest = new JSONObject(STconnectDest);
					} catch (JSONException e) {
						connectDest = null;
					}
				}
				// Unlike SEND, unregistering needs no token, only the sender, topic and app ID.
				if(senderID != null && topic != null && appIdUnreg != null) {
					FcmManager.getInstance().unregisterPush(senderID, appIdUnreg, topic, connectDest, null);
				}
				break;
			default:
				break;
		}
	}

}
