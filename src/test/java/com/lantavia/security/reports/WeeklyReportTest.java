package com.lantavia.security.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import app.reports.model.Report;

/**
 * The weekly report from the app's start: setup sets the first report's alarm; a Wi-Fi network
 * joined during the week is counted; the alarm generates the week's report and sets the migration
 * alarm for the week's end.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyReportTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            Intent intent = operation != null ? shadowOf(operation).getSavedIntent() : null;
            if (intent != null && action.equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The repository works on background threads (EventBus, its IO scope): wait without running the main looper. */
    private static void waitInTheBackground(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void theWeeksReportIsGeneratedWhenItsAlarmGoesOff() throws Exception {
        // set up at the start: the first report is due on the last day of next week
        LoggedInApp.waitFor(() -> alarm("com.lantavia.security.STATS_NOTIFICATION") != null);
        ShadowAlarmManager.ScheduledAlarm first = alarm("com.lantavia.security.STATS_NOTIFICATION");
        long now = System.currentTimeMillis();
        assertTrue(first.getTriggerAtMs() > now + 6 * 24 * 3600_000L);
        assertTrue(first.getTriggerAtMs() < now + 14 * 24 * 3600_000L);

        // an open Wi-Fi network is joined during the week
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("CafeGuest", "02:11:22:33:44:55", "[ESS]", -50, 2412)));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(101);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        SharedPreferences week = app.getSharedPreferences("report.current_week", Context.MODE_PRIVATE);
        waitInTheBackground(() -> week.getStringSet("report.unsecured_networks", null) != null);

        // the alarm goes off: the week's report is generated and its migration is set for the week's end
        first.operation.send();
        ShadowLooper.idleMainLooper();
        SharedPreferences reports = app.getSharedPreferences("report.last_weeks", Context.MODE_PRIVATE);
        waitInTheBackground(() -> reports.contains("report.last_week"));
        Report report = new Gson().fromJson(reports.getString("report.last_week", null), Report.class);
        assertEquals(1, report.getWiFiTotal());
        assertEquals(1, report.getWiFiUnsecured());
        assertEquals(7, report.getDailyMalwareStats().size());
        assertEquals(0, report.getMalwareInfectedCount());
        waitInTheBackground(() -> alarm("com.lantavia.security.CLEAR_STATS") != null);
        assertNotNull(week.getLong("report.end_time", 0));
    }
}
