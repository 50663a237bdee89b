/*
 * For the daily ping alarm action, passes the stored app id to PingScheduler.handleAppId, which
 * pings or, with no id, cancels the alarm; other actions are only logged.
 */
package com.bd.android.connect.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.ConnectPrefs;

import com.bd.android.shared.BDUtils;

/**
 * broadcast receiver which processes the messages
 * originating from the repetitive ping alarm
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which lands in the error branch.
        final String action = intent == null ? null : intent.getAction();
        BDUtils.logInfo("ConnectPingReceiver", "received action=" + action);
        if ("com.lantavia.connect.daily.ping".equals(action)) {
            String appId = ConnectPrefs.Companion.getInstance().getAppId();
            PingScheduler.handleAppId(context, appId);
        } else {
            BDUtils.logError("ConnectPingReceiver", "unknown action received, check the code");
        }
    }
}
