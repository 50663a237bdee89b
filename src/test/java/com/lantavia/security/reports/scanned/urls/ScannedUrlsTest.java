package com.lantavia.security.reports.scanned.urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lantavia.security.reports.LoggedInApp;
import com.lantavia.security.reports.scanned.urls.data.ScannedUrls;
import com.lantavia.security.reports.scanned.urls.data.ScannedUrlsDatabase;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import app.reports.ScannedUrlsScheduler;
import com.bd.android.shared.scheduler.TaskScheduler;

/**
 * The scanned-URL counts: the app schedules their upload at start; the task's broadcast sends them
 * to the cloud, and the clean-up broadcast drops the days older than a week.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScannedUrlsTest {
    private LoggedInApp app;
    private ScannedUrlsDatabase database;

    @Before
    public void start() throws Exception {
        // process-wide singletons an earlier test made for its own application
        ReflectionHelpers.setStaticField(TaskScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(ScannedUrlsDatabase.class, "instance", null);
        app = new LoggedInApp("ana@example.com");
        database = ScannedUrlsDatabase.companion.getDatabase(app.context);
    }

    @After
    public void stop() throws Exception {
        database.close();
        app.close();
    }

    private void store(long time, int count) {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO scanned_urls (date, hour, count) VALUES (?, ?, ?)", new Object[]{
                ScannedUrlsScheduler.Companion.formatDate(time), ScannedUrlsScheduler.Companion.getHourOfDay(time), count});
    }

    private List<ScannedUrls> stored() throws Exception {
        List<ScannedUrls>[] result = new List[1];
        Thread reader = new Thread(() -> result[0] = database.getScannedUrlDao().getAll());
        reader.start();
        reader.join();
        return result[0];
    }

    private void broadcast(String action) {
        app.context.sendBroadcast(new Intent(action).setPackage(app.context.getPackageName()));
    }

    @Test
    public void countsAreSentWhenTheTaskComesDue() throws Exception {
        // scheduled at start, one hour ahead, waiting for a network
        assertTrue(app.context.getSharedPreferences("WorkManager.preferences", Context.MODE_PRIVATE)
                .contains("send.scanned.urls.one_off"));
        long now = System.currentTimeMillis();
        store(now - TimeUnit.HOURS.toMillis(1), 4);
        store(now, 3);

        broadcast("send.scanned.urls");
        LoggedInApp.waitFor(() -> !app.cloud.calls("connect/app_mgmt", "report_scanned_urls").isEmpty());
        JSONArray sent = app.cloud.calls("connect/app_mgmt", "report_scanned_urls").get(0).params.getJSONArray("scanned_urls");
        assertEquals(2, sent.length());
        assertEquals(7, sent.getJSONObject(0).getInt("count") + sent.getJSONObject(1).getInt("count"));
        LoggedInApp.waitFor(() -> {
            try {
                return stored().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cleanUpDropsTheDaysOlderThanAWeek() throws Exception {
        long now = System.currentTimeMillis();
        store(now - TimeUnit.DAYS.toMillis(8), 5);
        store(now - TimeUnit.DAYS.toMillis(6), 2);
        store(now, 1);

        broadcast("clear.old.no.scanned.urls");
        LoggedInApp.waitFor(() -> {
            try {
                return stored().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        for (ScannedUrls left : stored()) {
            assertTrue(left.count == 2 || left.count == 1);
        }
    }
}
