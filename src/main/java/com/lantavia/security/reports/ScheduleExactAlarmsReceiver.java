/*
 * When the exact-alarm permission state changes, cancels and re-schedules StatsAlarmReceiver's
 * generation and migration alarms. It also re-arms the first-report alarm if a time for it is
 * stored in the "report.last_weeks" preferences.
 */
package com.lantavia.security.reports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ScheduleExactAlarmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("report.last_weeks", Context.MODE_PRIVATE);

        String action = intent != null ? intent.getAction() : null;
        // A null intent or any other action does nothing.
        if (action != null && action.hashCode() == -1918634688 && action.equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")) {
            // Both alarms are cancelled first and then scheduled again under the new permission
            // state.
            StatsAlarmReceiver.cancelGenerationAlarm(context);
            StatsAlarmReceiver.cancelMigrationAlarm(context);
            StatsAlarmReceiver.setGenerationAlarm(context);
            StatsAlarmReceiver.setMigrationAlarm(context);

            long firstRepAvailable = prefs.getLong("report.first_report_available", StatsAlarmReceiver.firstReportTime());
            boolean firstRepPref = prefs.contains("report.first_report_available");

            // firstReportTime is only the fallback value for getLong. The alarm is set only when
            // the key exists, so a missing key schedules nothing.
            if (firstRepPref) {
                StatsAlarmReceiver.setAlarmAt(context, firstRepAvailable);
            }
        }
    }
}
