package com.bd.android.connect.subscriptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bd.android.shared.BDUtils;

import app.push.event.PushEvent;
import app.push.event.PushEventSender;

/**
 * Handles push broadcasts and the periodic subscription check. A subscription_changed event forces a
 * fresh check for the app named in the extras.
 */
public class EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        String action = intent.getAction();
        if (action == null)
            return;

        if (action.equals("com.lantavia.fcm.intent.RECEIVE")){
            Bundle b = intent.getExtras();

            PushEvent event = PushEventSender.parseBundle(b);

            if (event == null){
                return;
            }

            if (event.getEventName().equals("subscription_changed")){
                String targetFriendlyName = BDUtils.getAppId(b);
                // Targets containing connect_mgmt are skipped. The renew flag must be set before
                // the check so requestCheck forwards its result to listeners. force=true bypasses
                // the 20-hour throttle.
                if (targetFriendlyName != null && !targetFriendlyName.contains("connect_mgmt")) {
                    // set the renew flag so listeners get notified of the check result
                    SubscriptionManager.getInstance().setRenewFlag(true, targetFriendlyName);
                    SubscriptionManager.getInstance().checkAsync(true, null, targetFriendlyName);
                }
            }

        } else if (action.equals("com.bd.connect.subscription.action.CHECK_SUBSCRIPTION")) {
            // The periodic check SubscriptionManager schedules: every stored app is checked again
            // (the check is due by then) and its status listeners hear the result.
            if (SubscriptionManager.isInitialized()) {
                SubscriptionManager.getInstance().checkApps(false, null, null, null, true);
            }
        }
    }

}
