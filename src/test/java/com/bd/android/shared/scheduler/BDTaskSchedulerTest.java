package com.bd.android.shared.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
    }
}
