package app.biometric;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bd.android.shared.BDUtils;



/**
 * Reports Home key presses to a listener by watching system-dialog close broadcasts. startWatch
 * and stopWatch are paired through the registered flag.
 */
public class HomeKeyWatcher {
    private static final String TAG = "a";

    private HomeKeyListener listener;
    private Context context;
    private CloseDialogReceiver receiver = new CloseDialogReceiver();
    private IntentFilter filter;
    private boolean registered = false;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // The registered flag turns repeated calls into no-ops, so the receiver is never
        // registered twice.
        if (this.context != null && this.receiver != null && !this.registered) {
            this.context.registerReceiver(this.receiver, this.filter, 4);
            this.registered = true;
            BDUtils.logDebugDebug(TAG, "startWatch()");
        }

    }

    public void stopWatch() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this runs only after a successful startWatch.
        if (this.context != null && this.receiver != null && this.registered) {
            this.context.unregisterReceiver(this.receiver);
            this.registered = false;
            BDUtils.logDebugDebug(TAG, "stopWatch()");
        }

    }

    class CloseDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    BDUtils.logDebugDebug(TAG, "action: " + action + " --- reason: " + reason);
                    // Only the "homekey" reason notifies the listener; any other reason is only
                    // logged. The listener is read on each delivery, so setListener takes effect
                    // without restarting the watch.
                    if (listener != null && reason.equals(homeKeyReason)) {
                        listener.onHomeKey();
                    }
                }
            }
        }
    }
}
