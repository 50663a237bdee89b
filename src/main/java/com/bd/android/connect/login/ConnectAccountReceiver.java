/*
 * Reacts to push broadcasts for a logged-in account by parsing each intent's extras into a push
 * event and branching on its name. Removing this device or deleting the account ends the session:
 * the reason is reported, a device-removed intent is broadcast, and invalid-credential and logout
 * events are posted on the event bus. An account change only starts an asynchronous refresh of
 * user info. While logged out every push is ignored, because the login check reads the token that
 * ConnectLoginSettings keeps in its key store.
 */
package com.bd.android.connect.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.eventbus.Events;

import org.json.JSONObject;

import java.util.Locale;

import app.push.event.PushEvent;
import app.push.event.PushEventSender;
import org.greenrobot.eventbus.EventBus;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ConnectAccountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        // isLoggedIn also returns false when the settings singleton was never initialised, so this
        // guard runs before any settings access below.
        if (!ConnectAccountUtils.isLoggedIn()) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals("com.lantavia.fcm.intent.RECEIVE")) {
            // parseBundle can yield null for extras it cannot read, and the push is then dropped
            // without logging.
            PushEvent event = PushEventSender.parseBundle(intent.getExtras());
            if (event == null) return;
            String eventName = event.getEventName();
            BDUtils.logDebugDebug("ConnectAccountReceiver", "onReceive() event " + event);
            JSONObject eventParams = event.getEventParams();
            BDUtils.logDebugDebug("ConnectAccountReceiver", "eventParams " + eventParams.toString());
            // Event names other than the three cases below fall through with no effect.
            switch (eventName) {
                case "device_removed": {
                    String deviceIdRemoved = eventParams.optString("device_id");
                    // Only react when this device is the one that was removed
                    if (!deviceIdRemoved.equals(ConnectLoginSettings.getInstance().getDeviceId())) {
                        BDUtils.logDebugDebug("ConnectAccountReceiver", "DeviceId removed: " + deviceIdRemoved + " -> another device is targeted. going to ignore this event!");
                        return;
                    }
                    notifyAccountRemoved(context, eventName);
                    break;
                }
                case "account_deleted": {
                    // optString returns an empty string for a missing key, so an absent reason
                    // falls back to the event name: "account_deleted" is reported as is and posted
                    // as ACCOUNT_DELETED.
                    String removalReason = eventParams.optString("removal_reason");
                    if (TextUtils.isEmpty(removalReason)) {
                        removalReason = eventName;
                    }
                    notifyAccountRemoved(context, removalReason);
                    break;
                }
                case "account_changed": {
                    // Only refreshes account data; the session and stored credentials stay as they
                    // are.
                    ConnectLoginManager.requireInstance().getUserInfoAsync();
                    break;
                }
            }
        }
    }

    /**
     * The same intent goes out twice: through LocalBroadcastManager and as a broadcast limited to this package.
     * After that, InvalidCredentials is posted before Logout.
     */
    private void notifyAccountRemoved(Context context, String removalReason) {
        Intent ri = new Intent("com.bd.android.shared.DEVICE_REMOVED");
        ri.setPackage(context.getPackageName());

        // The reason reaches the crash reporter before any listener is told about the removal.
        BDUtils.reportMessage(SharedUtils.getCrashReporter(), removalReason);

        LocalBroadcastManager.getInstance(context).sendBroadcast(ri);
        context.sendBroadcast(ri);

        // The root locale keeps upper-casing independent of device language, so "device_removed"
        // always becomes "DEVICE_REMOVED".
        EventBus.getDefault().post(new Events.InvalidCredentials(removalReason.toUpperCase(Locale.ROOT)));
        BDUtils.logDebugDebug("EVENTBUS", "ConnectAccountReceiver posted a " + removalReason + " event");
        EventBus.getDefault().post(new Events.Logout());
        BDUtils.logDebugDebug("EVENTBUS", "ConnectAccountReceiver posted a Logout event");
    }
}
