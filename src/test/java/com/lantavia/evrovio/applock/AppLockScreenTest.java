package com.lantavia.evrovio.applock;

import static com.lantavia.evrovio.applock.AppLockHost.BANK;
import static com.lantavia.evrovio.applock.AppLockHost.CHAT;
import static com.lantavia.evrovio.applock.AppLockHost.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import com.lantavia.applock.sdk.PollingService;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The lock itself: with a PIN set, an app locked and the usage and overlay permissions granted,
 * the polling service sees the locked app come to the front and shows the lock screen over it; a
 * wrong PIN is reported to Dart as a failed unlock, the right one removes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreenTest {
    private AppLockHost host;
    private ServiceController<PollingService> polling;

    @Before
    public void setUp() throws Exception {
        // a device up for a while (the PIN lockout counts from the boot clock)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        host = new AppLockHost();
    }

    @After
    public void tearDown() throws Exception {
        if (polling != null) polling.destroy();
        host.close();
    }

    private void grantPermissions() {
        AppOpsManager appOps = (AppOpsManager) host.context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The polling service as the worker starts it (the worker runs on WorkManager's threads). */
    private void startPolling() throws InterruptedException {
        Intent[] started = new Intent[1];
        AppLockHost.waitFor(() -> {
            Intent next = shadowOf(host.context).getNextStartedService();
            while (next != null && !PollingService.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(host.context).getNextStartedService();
            }
            if (next != null) started[0] = next;
            return started[0] != null;
        });
        assertNotNull("polling service started", started[0]);
        assertEquals("restart", started[0].getAction());
        polling = Robolectric.buildService(PollingService.class, started[0]).create();
        polling.withIntent(started[0]).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void bringToFront(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) host.context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) host.context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return shadow.getViews();
    }

    private View lockScreen() {
        for (View view : windows()) {
            if (view.findViewById(com.chilisecurity.security.R.id.pin_keypad) != null) return view;
        }
        return null;
    }

    private static void press(View screen, String keys) {
        View keypad = screen.findViewById(com.chilisecurity.security.R.id.pin_keypad);
        for (char c : keys.toCharArray()) {
            View key = keypad.findViewWithTag(c == '<' ? "del" : String.valueOf(c));
            assertNotNull("key " + c, key);
            key.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightPin() throws Exception {
        AppLockHost.subscribe();
        grantPermissions();
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events", null);
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("setUseBiometricsForAppLock", arg("enabled", false)));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        startPolling();

        bringToFront(BANK);
        assertNull("no lock over an app that is not locked", lockScreen());

        bringToFront(CHAT);
        View screen = lockScreen();
        assertNotNull("lock screen over the locked app", screen);
        assertEquals("Chat", ((TextView) screen.findViewById(com.chilisecurity.security.R.id.app_name)).getText().toString());

        press(screen, "9999");
        assertNotNull("a wrong PIN keeps the screen", lockScreen());
        assertEquals("9999", ((EditText) screen.findViewById(com.chilisecurity.security.R.id.pin_input)).getText().toString());
        AppLockHost.waitFor(() -> events.getEvents().toString().contains("EVT_APP_UNLOCK"));
        String failed = events.getEvents().toString();
        assertTrue(failed, failed.contains("\"status\":false") && failed.contains(CHAT));

        press(screen, "<<<<1234");
        assertNull("the right PIN removes the screen", lockScreen());
        AppLockHost.waitFor(() -> events.getEvents().toString().contains("\"status\":true"));
        assertTrue(events.getEvents().toString().contains("\"unlockType\":\"PIN\""));
    }
}
