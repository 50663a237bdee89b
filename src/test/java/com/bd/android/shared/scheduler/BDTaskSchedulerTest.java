package com.bd.android.shared.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.bd.android.shared.crash.ICrashReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A task scheduled by action goes through WorkManager to BDTaskWorker, which broadcasts it to the app. */
@RunWith(RobolectricTestRunner.class)
public class BDTaskSchedulerTest {
    private static final String ACTION = "com.lantavia.security.action.CHECK_UPDATE";

    @Test
    public void scheduledTaskIsBroadcastToTheApp() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);

        // the scheduler is a process-wide singleton that an earlier test (Karma's keep-alive) may have made
        ReflectionHelpers.setStaticField(BDTaskScheduler.class, "mInstance", null);
        BDTaskScheduler scheduler = BDTaskScheduler.getInstance(app);
        scheduler.scheduleOneOffTask(12, ACTION, "{\"check\":1}", 0, false, true);
        scheduler.schedulePeriodicTask(13, ACTION, null, 86400, 3600, false, true);

        // the records that decide what counts as scheduled
        assertEquals(12, new JSONObject(scheduler.optStringData(ACTION + ".one_off")).getInt("code"));
        JSONObject periodic = new JSONObject(scheduler.optStringData(ACTION + ".periodic"));
        assertEquals(86400, periodic.getLong("interval"));
        assertEquals(3600, periodic.getLong("flex"));

        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }

        assertEquals(1, received.size());
        Intent broadcast = received.get(0);
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals(12, broadcast.getIntExtra("request_code", -1));
        assertEquals("{\"check\":1}", broadcast.getStringExtra("payload"));
        // a one-off task's record is dropped when it runs; the periodic one stays
        assertNull(scheduler.optStringData(ACTION + ".one_off"));
        assertNotNull(scheduler.optStringData(ACTION + ".periodic"));

        scheduler.cancelPeriodicTask(ACTION);
        assertNull(scheduler.optStringData(ACTION + ".periodic"));

        // tasks left in the old scheduler's file move to WorkManager once; one without an interval is reported
        SharedPreferences oldTasks = app.getSharedPreferences("BDTaskScheduler.preferences", Context.MODE_PRIVATE);
        oldTasks.edit()
                .putString("com.lantavia.connect.daily.ping.periodic",
                        "{\"code\":3,\"action\":\"com.lantavia.connect.daily.ping\",\"interval\":86400,\"network_required\":true}")
                .putString("com.lantavia.valdenor.SCAN.one_off", "{\"code\":4,\"action\":\"com.lantavia.valdenor.SCAN\"}")
                .commit();
        List<Throwable> reported = new ArrayList<>();
        scheduler.scheduleOldTasksWithWorkManager(new ICrashReporter() {
            @Override
            public void report(Throwable throwable) {
                reported.add(throwable);
            }

            @Override
            public void logcat(int priority, String tag, String msg) {
            }

            @Override
            public void log(String msg) {
            }
        });
        JSONObject migrated = new JSONObject(scheduler.optStringData("com.lantavia.connect.daily.ping.periodic"));
        assertEquals(3, migrated.getInt("code"));
        assertEquals(300, migrated.getLong("flex"));
        assertTrue(migrated.getBoolean("network_required"));
        assertNull(scheduler.optStringData("com.lantavia.valdenor.SCAN.one_off"));
        assertEquals(1, reported.size());
        assertTrue(oldTasks.getAll().isEmpty());
    }
}
