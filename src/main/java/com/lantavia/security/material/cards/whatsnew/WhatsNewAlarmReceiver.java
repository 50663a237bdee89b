package com.lantavia.security.material.cards.whatsnew;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantavia.security.AppConfig;

import app.attrs.AppServices;

/**
 * Counts the days the what's new dialog was shown: once it is shown, an alarm a day later counts
 * one more day (WhatsNewChecker stops showing it at the configured limit).
 */
public class WhatsNewAlarmReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.lantavia.security.WHATS_NEW_SHOWN";
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            AppServices.getSettings().setWhatsNewShown(AppServices.getSettings().getWhatsNewShown() + 1);
        }
    }

    /** Sets the alarm unless one is already pending. */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, WhatsNewAlarmReceiver.class).setAction(ACTION);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, AppConfig.PendingIntentFlags.updateCurrentFlag | PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + ONE_DAY, pending);
    }
}
