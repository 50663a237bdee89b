package com.lantavia.security.share;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.greenrobot.eventbus.EventBus;

import app.share.SelectedPackage;

/**
 * Told by the share sheet which app the user shared to (the chooser's EXTRA_CHOSEN_COMPONENT); posts
 * it as a SelectedPackage on the default EventBus.
 */
public final class ShareBroadcastReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent != null ? intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT) : null;
        if (chosen != null) {
            EventBus.getDefault().post(new SelectedPackage(chosen.getPackageName()));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /** The intent the share sheet calls back; mutable, as the sheet fills in the chosen app. */
        public final PendingIntent createPendingIntent(Context context) {
            Intent intent = new Intent(context, ShareBroadcastReceiver.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            return PendingIntent.getBroadcast(context, 0, intent, flags);
        }
    }
}
