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
 * or at once when the subscription grew.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String ACTION_OFFER_EXPIRED = "com.lantavia.security.action.OFFER_EXPIRED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_OFFER_EXPIRED.equals(intent.getAction())) {
            ZenvotoOfferManager.getManager().clearOffer();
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
}
