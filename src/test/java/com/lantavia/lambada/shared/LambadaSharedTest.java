package com.lantavia.lambada.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.screen.ScreenState;

import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.context.SafeSharedPreferences;
import com.lantavia.lambada.shared.screen.ScreenMonitor;
import com.lantavia.lambada.shared.sms.logic.ScanSettings;
import com.lantavia.lambada.shared.util.ThreadedQueue;
import com.lantavia.security.BDApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The lambada shared layer as the application starts it: context, preferences, work queue, screen state. */
@RunWith(RobolectricTestRunner.class)
public class LambadaSharedTest {

    private final ICrashReporter appReporter = BDApplication.errorReporter;

    @After
    public void restoreReporter() {
        BDApplication.errorReporter = appReporter;
    }

    @Test
    public void applicationStartInitialisesTheContextAndPreferencesNeverThrow() {
        AppContext context = AppContext.requireInstance();
        assertSame(ApplicationProvider.getApplicationContext(), context.getBaseContext());

        context.getSharedPreferences("lmb_test", 0).edit().putString("count", "seven").apply();
        SafeSharedPreferences prefs = context.getPreferences("lmb_test");
        // A value stored with another type gives the default, and the mix-up is reported.
        List<Throwable> reported = recordReports();
        assertEquals(5, prefs.getInt("count", 5));
        assertEquals("seven", prefs.getString("count", null));
        assertEquals(1, reported.size());
    }

    @Test
    public void queueWorksItemsInOrderDropsPerPolicyAndReportsFailures() throws Exception {
        List<Throwable> reported = recordReports();
        List<Integer> done = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(3);
        ThreadedQueue<Integer> queue = new ThreadedQueue<Integer>(AppContext.requireInstance(), "test", true, 2, 5) {
            @Override
            public void process(AppContext ctx, Integer item) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                done.add(item);
                finished.countDown();
                if (item == 4) throw new IllegalStateException("item 4");
            }
        };
        queue.add(1);               // taken by the worker at once, which then waits
        Thread.sleep(200);
        queue.add(2);
        queue.add(3);
        queue.add(4);               // full (2 queued): the oldest, 2, is dropped
        release.countDown();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 3, 4), done);
        Thread.sleep(100);
        assertEquals(1, reported.size());
        assertEquals("item 4", reported.get(0).getMessage());
    }

    @Test
    public void screenMonitorFollowsScreenOffAndUnlock() {
        AppContext context = AppContext.requireInstance();
        ScreenMonitor monitor = ScreenMonitor.getInstance(context);
        List<ScreenState> states = new ArrayList<>();
        monitor.addListener(states::add);
        assertNull(monitor.getTimeSinceUnlock());

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(ScreenState.SCREEN_STATE_OFF, ScreenState.SCREEN_STATE_ON_AND_UNLOCKED), states);
        assertEquals(0L, (long) monitor.getTimeSinceUnlock());
        assertFalse(monitor.getTimeSinceScreenOff() < 0);
    }

    @Test
    public void countryCodeOfInternationalNumbersOnly() {
        assertEquals("40", ScanSettings.getCountryCode("+40 722 123 456"));
        assertEquals("44", ScanSettings.getCountryCode("0044 20 7946 0958"));
        assertNull(ScanSettings.getCountryCode("0722 123 456"));
        assertNull(ScanSettings.getCountryCode("not a number"));
    }

    private List<Throwable> recordReports() {
        List<Throwable> reported = Collections.synchronizedList(new ArrayList<>());
        BDApplication.errorReporter = new ICrashReporter() {
            @Override public void report(Throwable throwable) { reported.add(throwable); }
            @Override public void logcat(int priority, String tag, String msg) { }
            @Override public void log(String msg) { }
        };
        return reported;
    }
}
