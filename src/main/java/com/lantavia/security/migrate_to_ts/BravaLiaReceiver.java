/*
 * Routes two in-app broadcast actions to BravaLiaHelper: one schedules the migration worker and
 * the other clears a notification. One receiver is kept in a static field. Companion.register
 * creates and registers a receiver only when none is held. Companion.unregister unregisters the
 * held receiver and empties the field, so a later register starts fresh.
 */
package com.lantavia.security.migrate_to_ts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import bravaLia.BravaLiaHelper;

public final class BravaLiaReceiver extends BroadcastReceiver {

    /**
     * Holds the receiver that is currently registered, or null when none is registered; only
     * Companion reads and writes it.
     */
    private static BravaLiaReceiver instance;
    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null arguments or a missing action are ignored rather than treated as an error.
        if (context == null || intent == null)
            return;

        String action = intent.getAction();
        if (action == null)
            return;

        // Actions are matched exactly; any other action leaves the method without doing anything.
        if (action.equals("com.lantavia.security.action.MIGRATE_TO_TS_TRIAL"))
            BravaLiaHelper.INSTANCE.scheduleMigrationWorker(context);
        else if (action.equals("com.lantavia.security.action.REMOVE_NOTIFICATION"))
            BravaLiaHelper.INSTANCE.clearStaleNotification(context);
    }

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lantavia.security.action.MIGRATE_TO_TS_TRIAL");
        intentFilter.addAction("com.lantavia.security.action.REMOVE_NOTIFICATION");

        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, and it stops other apps from
        // delivering to this receiver; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(this, intentFilter);
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public static BravaLiaReceiver getInstance() {
        return instance;
    }

    public static void setInstance(BravaLiaReceiver instance) {
        BravaLiaReceiver.instance = instance;
    }

    public static final class Companion {
        private Companion() {}

        public final void register(Context context) {
            // A second call while a receiver is held does nothing, so the same actions never get
            // two registered receivers.
            if (BravaLiaReceiver.getInstance() == null) {
                BravaLiaReceiver bravaLiaReceiver = new BravaLiaReceiver();
                bravaLiaReceiver.register(context);
                BravaLiaReceiver.setInstance(bravaLiaReceiver);
            }
        }

        public final void unregister(Context context) {
            BravaLiaReceiver bravaLiaReceiver = BravaLiaReceiver.getInstance();
            if (bravaLiaReceiver != null)
                bravaLiaReceiver.unregister(context);

            // The field is emptied even when nothing was held, which leaves the class ready for a
            // new register call.
            BravaLiaReceiver.setInstance(null);
        }
    }

}
