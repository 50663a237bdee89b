/*
 * Shows a notification that leads to GoToMarketActivity when remote config reports a newer version
 * code than the installed one. scheduleUpdateChecks registers an instance for the CHECK_UPDATE
 * action and asks TaskScheduler to fire that action periodically. Each broadcast runs
 * showUpdateNotification, which limits repeats using the last-check time kept in settings.
 */
package com.lantavia.security;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.scheduler.TaskScheduler;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.receivers.DismissNotificationReceiver;
import com.chilisecurity.security.R;
import app.attrs.AppServices;
import app.attrs.RemoteConfig;
import com.bd.android.shared.notifications.NotificationsUtils;
import time.Clock;

import java.util.concurrent.TimeUnit;

public class UpdateChecker extends BroadcastReceiver {

    /**
     * 432,000,000 ms is 5 × 86,400,000, which is five days. Math.abs means a clock set back before
     * the stored time still measures the distance. A stored 0 makes the check due at once.
     */
    private boolean isCheckDue() {
        long now = Clock.now();

        // don't notify again sooner than 5 days after the last time
        long checkInterval = Math.abs(now - AppServices.getSettings().getLastUpdateCheck());

        return checkInterval >= 432000000L;
    }

    public static void scheduleUpdateChecks(Context context) {
        BroadcastReceiver receiver = new UpdateChecker();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lantavia.security.action.CHECK_UPDATE");

        context.registerReceiver(receiver, filter);
        // Passes 86,400 seconds (one day) and 3,600 seconds (one hour) to the scheduler. Each call
        // also registers another receiver instance with the given context.
        TaskScheduler.getInstance(context).schedulePeriodic(0, "com.lantavia.security.action.CHECK_UPDATE", null, TimeUnit.DAYS.toSeconds(1), TimeUnit.HOURS.toSeconds(1), true, false);
    }

    public static void cancelUpdateChecks(Context context) {
        // Cancels only the scheduled task. Receivers registered by scheduleUpdateChecks stay
        // registered with their context.
        TaskScheduler.getInstance(context).cancelPeriodicTask("com.lantavia.security.action.CHECK_UPDATE");
    }

    private void showUpdateNotification(Context context) {
        if (context == null) {
            return;
        }

        int versionCodeCurrent;

        try {
            versionCodeCurrent = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            return;
        }

        // get latest version code from remote config
        int versionCodeLatest = RemoteConfig.getInstance().getInt("latest_version");

        // if code can't be found or is invalid, return
        if (versionCodeLatest <= 0) {
            return;
        }

        // if no network connection, return
        if (!BDUtils.isNetworkConnected(context)) {
            return;
        }

        // notify if a newer version exists and the last notification is old enough
        if (versionCodeLatest > versionCodeCurrent && isCheckDue()) {

            // Show notification
            Intent goToMarketIntent = new Intent(context, GoToMarketActivity.class);
            goToMarketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 1001 matches the notification id. updateCurrentFlag replaces the extras
            // of an existing matching PendingIntent instead of creating a new one.
            PendingIntent updateAppPendingIntent = PendingIntent.getActivity(context, 1001, goToMarketIntent, AppConfig.PendingIntentFlags.updateCurrentFlag);

            PendingIntent dismissPI = DismissNotificationReceiver.createPendingIntent(
                    context,
                    "new_update_available",
                    null);

            NotificationsUtils.showNotification(context,
                    "SECURITY",
                    1001,
                    context.getString(R.string.app_name_long),
                    context.getString(R.string.notification_update_version),
                    R.drawable.notification_app_logo,
                    R.color.notification_icon_color,
                    true,
                    false,
                    false,
                    updateAppPendingIntent,
                    dismissPI);

            AnalyticsTracker.getInstance().trackEvent(
                    "new_update_available",
                    null,
                    "shown",
                    false);

            // Stamping the current time suppresses this notification for the next five days, even
            // if the versions still differ.
            AppServices.getSettings().setLastUpdateCheck(Clock.now());
        } else if (versionCodeLatest == versionCodeCurrent) {
            // Resetting to 0 when the app is up to date makes the next newer release notify on its
            // first check. An installed code above the remote one changes nothing.
            AppServices.getSettings().setLastUpdateCheck(0L);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        BDUtils.logDebug("BDAPP", "main.UpdateChecker onReceive");
        if (context == null)
            return;

        // Runs the whole check synchronously in onReceive, using the application context.
        showUpdateNotification(context.getApplicationContext());
    }
}
