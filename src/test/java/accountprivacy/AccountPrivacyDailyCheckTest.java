package accountprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY;
import com.lantavia.accountprivacy.sdk.commands.PeriodicCheck;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ModulesManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import repository.SignedInApp;

/**
 * The account privacy daily check as the program runs it: the periodic check switched on through
 * the SDK's command, the scheduler's broadcast to CheckReceiver, and its outcome sent to Dart on
 * "evrovio_events" (EVT_ON_SCAN_COMPLETED) and shown as the notification Dart configured. (A class
 * of its own: the receiver registers once per process.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivacyDailyCheckTest {
    private static final String LEAKED = SignedInApp.ACCOUNT;
    private static final long BREACH_DATE = 1_650_000_000L;

    private final BlockingQueue<Events> events = new LinkedBlockingQueue<>();
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
        app.cloud.addBreach(LEAKED, "shop.example", BREACH_DATE);
        SignedInApp.observeEvents(events);
    }

    @After
    public void tearDown() throws Exception {
        FeaturesManager.INSTANCE.setCachedFeatures(Collections.emptySet());
        app.close();
    }

    private static Object value(EvroVioResponse<?, ?> response) {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    @Test
    public void theDailyCheckReportsItsOutcomeToTheApp() throws Exception {
        // the scan-completed notification settings come from Dart (not a subscription feature)
        Map<String, Object> settings = new HashMap<>();
        settings.put("scanCompletedWithLeaksNotificationSettings", SignedInApp.notification(3301, "Leaks found", "security"));
        settings.put("scanCompletedSafeNotificationSettings", SignedInApp.notification(3302, "All safe", "security"));
        assertEquals(true, app.dart.callFromDart("evrovio", "setupScanCompletedNotificationSettingsForAccountPrivacy",
                Collections.singletonMap("settings", settings)).getValue());
        DartExecutor.EventStream toDart = app.dart.listenFromDart("evrovio_events", null);

        // the subscription grants account privacy (the test's to grant: the cloud stand-in answers unpaid)
        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("acc_privacy"));
        ModulesManager.INSTANCE.sendOnFeaturesUpdated(Set.of("acc_privacy"));
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT(LEAKED, cb)));
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT(LEAKED,
                app.cloud.validationCode(SignedInApp.ACCOUNT, LEAKED), cb)));
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_SET_PERIODIC_CHECK(true, 7, cb)));
        PeriodicCheck periodic = (PeriodicCheck) value(SignedInApp.run(ACCOUNT_PRIVACY.CMD_GET_PERIODIC_CHECK::new));
        assertTrue(periodic.getStatus());
        assertEquals(7, periodic.getInterval());

        // the day's alarm: the scheduler broadcasts the check to the app
        app.context.sendBroadcast(new Intent("com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK").setPackage(app.context.getPackageName()));
        Events completed = null;
        for (int i = 0; i < 400 && completed == null; i++) {
            Events event = events.poll(25, TimeUnit.MILLISECONDS);
            if (event instanceof ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED) {
                completed = event;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertNotNull("no EVT_ON_PERIODIC_CHECK_COMPLETED", completed);
        // the next check is due within a day, not decades away nor at once
        android.content.SharedPreferences scheduled = org.robolectric.util.ReflectionHelpers.getField(
                com.bd.android.shared.scheduler.TaskScheduler.getInstance(app.context), "workPrefs");
        long interval = new org.json.JSONObject(scheduled.getString(
                "com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK.one_off", null)).getLong("interval");
        assertTrue(String.valueOf(interval), interval > TimeUnit.HOURS.toSeconds(23) && interval <= TimeUnit.DAYS.toSeconds(1));
        // the address's breach was not in the app's list yet
        assertTrue(((ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED) completed).getNewLeaksFound());

        SignedInApp.waitFor(() -> toDart.getEvents().stream().anyMatch(e -> String.valueOf(e).contains("EVT_ON_SCAN_COMPLETED")));
        List<Object> sent = toDart.getEvents();
        assertTrue(String.valueOf(sent), sent.stream().anyMatch(e -> String.valueOf(e).contains("EVT_ON_SCAN_COMPLETED")
                && String.valueOf(e).contains("\"newLeaksFound\":true")));
        NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInApp.waitFor(() -> shadowOf(notifications).getNotification(3301) != null);
        assertEquals("Leaks found", shadowOf(shadowOf(notifications).getNotification(3301)).getContentTitle().toString());

        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_SET_PERIODIC_CHECK(false, 3, cb)));
        assertEquals(false, ((PeriodicCheck) value(SignedInApp.run(ACCOUNT_PRIVACY.CMD_GET_PERIODIC_CHECK::new))).getStatus());
    }
}
