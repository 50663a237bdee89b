package com.lantavia.security;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import time.Clock;
import zenvoto.data.ZenvotoOfferManager;

/**
 * The app's alarms: the end of the current offer (ZenvotoOfferManager), when its validity runs out
 * or at once when the subscription grew; and anti-theft's daily check that it is still set up.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String ACTION_OFFER_EXPIRED = "com.lantavia.security.action.OFFER_EXPIRED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_OFFER_EXPIRED.equals(intent.getAction())) {
            ZenvotoOfferManager.getManager().clearOffer();
        }
        if (intent != null && ACTION_ANTITHEFT_CHECK.equals(intent.getAction())) {
            checkAntitheftConfigured(context);
        }
    }

    private static PendingIntent offerExpiry(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(ACTION_OFFER_EXPIRED);
        return PendingIntent.getBroadcast(context, 0, intent, AppConfig.PendingIntentFlags.updateCurrentFlag);
    }

    /** Ends the current offer after the given time (milliseconds), in place of an earlier offer's end. */
    public static void scheduleOfferExpiry(long delayMillis) {
        Context context = BDApplication.appContext;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC, Clock.now() + delayMillis, offerExpiry(context));
    }

    /** Ends the current offer now; its alarm is dropped. */
    public static void fireOfferAlarm() {
        Context context = BDApplication.appContext;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(offerExpiry(context));
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).setAction(ACTION_OFFER_EXPIRED));
    }


    // anti-theft's daily check that it is still set up
    static final String ACTION_ANTITHEFT_CHECK = "com.lantavia.security.action.ANTITHEFT_CHECK";

    /**
     * Once anti-theft is set up: checks once a day that it still is (device administrator, app PIN,
     * location), in place of an earlier check.
     */
    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(ACTION_ANTITHEFT_CHECK);
        PendingIntent check = PendingIntent.getBroadcast(context, 1601, intent, AppConfig.PendingIntentFlags.updateCurrentFlag);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                Clock.now() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, check);
    }

    /** Anti-theft no longer set up: its reminder (1601) opens the app, as the anti-theft screen expects it. */
    private static void checkAntitheftConfigured(Context context) {
        if (antitheft.PermissionUtils.isAntitheftConfigured()) {
            return;
        }
        Intent open = app.attrs.MainIntentFactory.createMainIntent(context, -1, -1, "notification_anti_theft_not_activated");
        open.putExtra("START_FROM_AT_NOT_CONFIG_NOTIF", true);
        PendingIntent openApp = PendingIntent.getActivity(context, 1601, open, AppConfig.PendingIntentFlags.updateCurrentFlag);
        app.notify.NotificationHelper.show(context, "SECURITY", 1601,
                context.getString(com.chilisecurity.security.R.string.autopilot_at_not_configured_description),
                context.getString(com.chilisecurity.security.R.string.antitheft_title),
                com.chilisecurity.security.R.drawable.notification_app_logo, 0, false, true, false, openApp, null);
    }
}
