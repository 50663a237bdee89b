package com.lantavia.security.reports;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;
import com.lantavia.security.AppConfig;
import com.lantavia.security.FeatureUtils;

import org.joda.time.DateTime;

import com.bd.android.shared.extensions.Extensions;
import com.bd.android.shared.notifications.NotificationsUtils;

import app.attrs.MainIntentFactory;

/**
 * The weekly report's alarms. The generation alarm ("com.lantavia.security.STATS_NOTIFICATION")
 * goes off on the last day of the running week, the migration alarm
 * ("com.lantavia.security.CLEAR_STATS") at its end; both hand their action to
 * ReportsRepository.onAlarm. Report times are kept as local wall-clock time tagged UTC (ReportDay),
 * so an alarm is set at that time minus the zone offset.
 */
public class StatsAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "Reports";
    private static final String ACTION_GENERATE = "com.lantavia.security.STATS_NOTIFICATION";
    private static final String ACTION_MIGRATE = "com.lantavia.security.CLEAR_STATS";
    private static final int NOTIFICATION_ID = 1010;
    /** Generation runs on the week's last day, at 10:00. */
    private static final long GENERATION_BEFORE_END = 14L * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            ReportsRepository.get().onAlarm(action);
        }
    }

    /** The first report: the last day of next week, 10:00 (at least seven days from now). */
    public static long firstReportTime() {
        return Extensions.INSTANCE.getUtcStartOfWeekTime(DateTime.now()).plusWeeks(2).getMillis() - GENERATION_BEFORE_END;
    }

    public static void setAlarmAt(Context context, long time) {
        setAlarm(context, ACTION_GENERATE, time);
    }

    public static void setGenerationAlarm(Context context) {
        setAlarm(context, ACTION_GENERATE, runningWeekEnd(context) - GENERATION_BEFORE_END);
    }

    public static void setMigrationAlarm(Context context) {
        setAlarm(context, ACTION_MIGRATE, runningWeekEnd(context));
    }

    public static void cancelGenerationAlarm(Context context) {
        cancelAlarm(context, ACTION_GENERATE);
    }

    public static void cancelMigrationAlarm(Context context) {
        cancelAlarm(context, ACTION_MIGRATE);
    }

    public static void showNotification(Context context, int contentResId) {
        Intent intent = MainIntentFactory.createMainIntent(context, R.id.navigation_dashboard, R.id.feature_reports, "notification");
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, AppConfig.PendingIntentFlags.updateCurrentFlag);
        NotificationsUtils.showNotification(context, "SECURITY", NOTIFICATION_ID, context.getString(R.string.app_name_long),
                context.getString(contentResId), R.drawable.notification_app_logo, R.color.notification_icon_color,
                false, true, false, contentIntent, null);
    }

    /** The running week's end as ReportPrefs keeps it ("report.current_week"); now when none is set. */
    private static long runningWeekEnd(Context context) {
        long end = context.getSharedPreferences("report.current_week", Context.MODE_PRIVATE).getLong("report.end_time", 0L);
        return end != 0L ? end : Extensions.INSTANCE.getUtcTime(DateTime.now()).getMillis();
    }

    private static PendingIntent alarmIntent(Context context, String action, int flags) {
        Intent intent = new Intent(context, StatsAlarmReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setAlarm(Context context, String action, long reportTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = reportTime - FeatureUtils.getTimeOffset();
        PendingIntent pendingIntent = alarmIntent(context, action, PendingIntent.FLAG_UPDATE_CURRENT);
        // Exact alarms need the user's permission from Android 12 on; without it the alarm may be late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
        BDUtils.logInfo(TAG, "alarm " + action + " at " + triggerAt);
    }

    private static void cancelAlarm(Context context, String action) {
        PendingIntent pendingIntent = alarmIntent(context, action, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
