package com.lantavia.evrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import androidx.test.core.app.ApplicationProvider;
import app.auth.login.KarmaAnalytics;
import app.evrovio.ScanPreferences;
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.evrovio.datasource.services.receivers.BootReceiver;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import standin.cloud.CloudStandIn;

/**
 * The plugin's background service, driven as Dart drives it: "evrovio_background_service" starts
 * the service, which opens "evrovio" on the cached engine; a boot starts it again and replays the
 * stored calls.
 */
@RunWith(RobolectricTestRunner.class)
public class EvrovioPluginTest {
    private static final String SERVICE_CHANNEL = "evrovio_background_service";
    private final Application context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> app;
    private ServiceController<EvrovioSdkBackgroundService> service;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // the SDK's clients (Karma's among them, built once a process) trust the stand-in from its start
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // the SDK init starts Karma, which outlives the test otherwise
        KarmaAnalytics.INSTANCE.disposeKarma(disposed -> Unit.INSTANCE);
        if (service != null) service.destroy();
        if (app != null) app.destroy();
        CloudStandIn.stopRunning();
    }

    private DartExecutor openApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return app.get().getFlutterEngine().getDartExecutor();
    }

    private Intent nextStartedService() {
        return repository.SignedInApp.startedService(context, EvrovioSdkBackgroundService.class);
    }

    /** Runs a start the app or the system asked for, as Android would: one service instance. */
    private void deliver(Intent start) {
        if (service == null) service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> notificationSettings() {
        Map<String, Object> channel = new HashMap<>();
        channel.put("id", "appState");
        channel.put("name", "App state");
        channel.put("description", "Protection running");
        channel.put("shouldShowBadge", false);
        Map<String, Object> settings = new HashMap<>();
        settings.put("id", 4711);
        settings.put("title", "Protected");
        settings.put("message", "Protection is running");
        settings.put("iconResName", "icon_list");
        settings.put("iconResDefType", "drawable");
        settings.put("channelSettings", channel);
        return settings;
    }

    private static Map<String, Object> initArgs(String appId) {
        Map<String, Object> args = new HashMap<>();
        args.put("partnerId", "com.lantavia");
        args.put("appId", appId);
        args.put("firebaseId", "1043");
        args.put("clientId", "client-7");
        return args;
    }

    private DartExecutor startService() {
        DartExecutor dart = openApp();
        Map<String, Object> args = new HashMap<>();
        args.put("permanentServiceNotificationSettings", notificationSettings());
        assertEquals(true, dart.callFromDart(SERVICE_CHANNEL, "startService", args).getValue());
        deliver(nextStartedService());
        return dart;
    }

    @Test
    public void startServiceBringsUpTheEvrovioChannel() {
        DartExecutor dart = startService();

        assertSame(app.get().getFlutterEngine(), FlutterEngineCache.getInstance().get("evrovio_background_isolate_flutter_engine"));
        assertEquals("serviceReadyForEngineComm", dart.callsToDart("evrovio_service_online_state_sync").get(0).method);
        assertTrue(dart.hasMethodHandler("evrovio"));
        for (String events : new String[] {"evrovio_events", "evrovio_events_antimalware", "evrovio_events_scam_alert", "evrovio_events_vpn", "evrovio_callbacks_events"}) {
            assertNotNull(events, dart.listenFromDart(events, null));
        }
        Notification permanent = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Protected", shadowOf(permanent).getContentTitle().toString());
        assertTrue(dart.callFromDart(SERVICE_CHANNEL, "noSuchMethod", null).isNotImplemented());
    }

    @Test
    public void stopAndDetachReachTheService() {
        DartExecutor dart = startService();

        assertEquals(true, dart.callFromDart(SERVICE_CHANNEL, "detachServiceFromForeground", null).getValue());
        Intent detach = nextStartedService();
        assertEquals("ACTION_DETACH_EVROVIO_SERVICE_FROM_FOREGROUND", detach.getAction());
        deliver(detach);
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        assertEquals(true, dart.callFromDart(SERVICE_CHANNEL, "stopService", null).getValue());
        assertEquals(EvrovioSdkBackgroundService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void cachedTokenAndDeviceIdAreReadWithoutTheSdk() {
        DartExecutor dart = startService();
        assertNull(dart.callFromDart(SERVICE_CHANNEL, "getCachedUserToken", null).getValue());
        assertNull(dart.callFromDart(SERVICE_CHANNEL, "getCachedDeviceId", null).getValue());

        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", initArgs("security")).getValue());
        String deviceId = (String) dart.callFromDart("evrovio", "getDeviceId", null).getValue();
        assertNotNull(deviceId);
        assertEquals(deviceId, dart.callFromDart(SERVICE_CHANNEL, "getCachedDeviceId", null).getValue());
    }

    @Test
    public void activityResultsFrom5000UpGoToTheService() {
        DartExecutor dart = startService();

        DartExecutor.Reply reply = dart.callFromDart("evrovio", "requestSetAutofillServiceAndroid", null);
        ShadowActivity.IntentForResult opened = shadowOf(app.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, opened.intent.getAction());
        assertEquals(5400, opened.requestCode);
        assertFalse(reply.isAnswered());

        shadowOf(app.get()).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        Intent forwarded = nextStartedService();
        assertEquals("ACTION_ACTIVITY_RESULT_EVROVIO_SERVICE", forwarded.getAction());
        assertEquals(5400, forwarded.getIntExtra("requestCode", 0));
        deliver(forwarded);
        assertEquals(true, reply.getValue());

        // codes under 5000 are the activity's own (its permission requests)
        Intent usage = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        app.get().startActivityForResult(usage, 4999);
        shadowOf(app.get()).receiveResult(usage, Activity.RESULT_OK, null);
        assertNull(nextStartedService());
    }

    @Test
    public void initializeAndroidStartsTheSdk() {
        DartExecutor dart = startService();

        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", initArgs("security")).getValue());
        assertEquals("com.lantavia.security", EvroVioProvider.INSTANCE.getAppId());
        assertTrue(((String) dart.callFromDart("evrovio", "getPluginInfo", null).getValue()).startsWith("SDK Ver"));
        assertTrue(dart.callFromDart("evrovio", "noSuchMethod", null).isNotImplemented());

        Map<String, Object> noClient = initArgs("security");
        noClient.remove("clientId");
        assertTrue(dart.callFromDart("evrovio", "initializeAndroid", noClient).isError());
    }

    @Test
    public void processCheckNamesAProcessOfThisApp() {
        DartExecutor dart = startService();
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(context.getPackageName() + ":evrovio", Process.myPid(), null);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));

        Map<String, Object> args = new HashMap<>();
        args.put("processName", "evrovio");
        assertEquals(true, dart.callFromDart("evrovio", "isAndroidProcessRunning", args).getValue());
        args.put("processName", "other");
        assertEquals(false, dart.callFromDart("evrovio", "isAndroidProcessRunning", args).getValue());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void keepAliveDataIsPingedOnceADay() throws Exception {
        DartExecutor dart = startService();
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", initArgs("security")).getValue());
        Map<String, Object> karma = new HashMap<>();
        karma.put("sensorName", "security_android");
        karma.put("displayName", "Security");
        karma.put("kURL", CloudStandIn.ORIGIN + "/karma/input");
        karma.put("productKeepAlive", false);
        assertEquals(true, dart.callFromDart("evrovio", "initKarma", Collections.singletonMap("karmaConfig", karma)).getValue());
        dart.callFromDart("evrovio", "login", Collections.singletonMap("token", cloud.issuePartnerToken("ana@example.com")));
        waitFor(() -> Boolean.TRUE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));

        Map<String, Object> args = new HashMap<>();
        args.put("appBundleId", "com.lantavia.security.bundle");
        args.put("subscriptionState", "trial");
        assertEquals(true, dart.callFromDart("evrovio", "syncKeepAlivePingInputDataAndStateForAndroid", args).getValue());
        waitFor(() -> !cloud.calls("connect/ping", "ping").isEmpty());
        JSONObject ping = cloud.calls("connect/ping", "ping").get(0).params;
        assertEquals("com.lantavia.security.bundle", ping.getString("bundle_id"));
        assertEquals("trial", ping.getString("subscription_state"));
        assertFalse(ping.has("service_id"));
        assertTrue(ping.getJSONObject("connect_source").has("user_token"));

        // once a ping is on record, new data waits for the day's countdown
        ScanPreferences prefs = new ScanPreferences(context);
        waitFor(() -> prefs.getKeepAlivePingTimestamp() > 0);
        args.put("subscriptionState", "subscribed");
        assertEquals(true, dart.callFromDart("evrovio", "syncKeepAlivePingInputDataAndStateForAndroid", args).getValue());
        Thread.sleep(200);
        assertEquals(1, cloud.calls("connect/ping", "ping").size());
        dart.callFromDart("evrovio", "logout", null);
        waitFor(() -> Boolean.FALSE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));
    }

    @Test
    public void bootStartsTheServiceAndReplaysTheStoredInit() throws InterruptedException {
        DartExecutor dart = startService();
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", initArgs("boot")).getValue());
        service.destroy();
        service = null;
        app.destroy();
        app = null;
        // after the reboot the process holds nothing of the SDK
        EvroVioProvider.INSTANCE.setData(context, "", "", "", "");

        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = nextStartedService();
        assertEquals("ACTION_START_EVROVIO_SERVICE_ON_BOOT_COMPLETED", boot.getAction());
        deliver(boot);
        // the replay starts after the stored feature settings are restored on a background thread
        for (int i = 0; i < 500 && !"com.lantavia.boot".equals(EvroVioProvider.INSTANCE.getAppId()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("com.lantavia.boot", EvroVioProvider.INSTANCE.getAppId());
        assertEquals("Protected", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentTitle().toString());

        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextStartedService());
    }
}
