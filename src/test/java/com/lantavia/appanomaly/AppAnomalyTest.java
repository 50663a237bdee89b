package com.lantavia.appanomaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import app.clean.ControlStage;
import app.defaults.AppInstallSensor;
import app.defaults.BaseMonitor;
import app.defaults.SettingsMonitor;
import app.event.model.Event2;
import app.event.model.EventType;
import app.packages.AppInfoDatabase;
import app.payload.EventPayload;
import app.permission.PermissionListener;

import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY;
import com.lantavia.appanomaly.sdk.commands.CommandsHandlerImpl;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.lambada.scanner.falx.FalxScanService;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.service.LambadaObserverService;
import com.lantavia.zenlavex.ScamAlertHost;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.cloud.CloudStandIn;

/**
 * App anomaly: the behaviour observer reports what apps do to the cloud; an app the cloud judges
 * anomalous is alerted to the app as EVT_ALERT on "evrovio_events_antimalware", with its
 * notification; an excepted app is not alerted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnomalyTest {
    private static final String SHADY = "com.shady.flashlight";
    private static final String WALLPAPER = "com.shady.wallpaper";
    private static final String CALCULATOR = "com.shady.calculator";
    private ScamAlertHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScamAlertHost();
        // the cloud judges the flashlight malware for the dangerous permissions it uses, the wallpaper app PUA
        host.cloud.markAnomalous(SHADY, 1, 10);
        host.cloud.markAnomalous(WALLPAPER, 2, 3);
    }

    @After
    public void tearDown() throws InterruptedException {
        host.close();
    }

    /** Runs an APP_ANOMALY command as the SDK does once its subscription check let it through. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EvroVioResponse<?, ?> send(Function<Function1, APP_ANOMALY<?>> command) {
        AtomicReference<EvroVioResponse<?, ?>> answer = new AtomicReference<>();
        CommandsHandlerImpl.INSTANCE.sendAppAnomalyCommand(command.apply(response -> {
            answer.set((EvroVioResponse<?, ?>) response);
            return Unit.INSTANCE;
        }));
        assertTrue("answered", answer.get() != null);
        return answer.get();
    }

    private static Object value(EvroVioResponse<?, ?> response) {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    /** The package manager learns of the app and tells the apps listening that it was added. */
    private void install(String packageName, String label) {
        Context context = host.context;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = new String[]{"android.permission.READ_SMS", "android.permission.CAMERA"};
        shadowOf(context.getPackageManager()).installPackage(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /** As ScamAlertHost.waitFor, for the work that goes through several threads and the cloud: 30 s at most. */
    private static boolean waitLong(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            ScamAlertHost.waitFor(condition);
        }
        return condition.getAsBoolean();
    }

    private static JSONObject alertOf(Object event) throws Exception {
        JSONObject json = new JSONObject((String) event).getJSONObject("event");
        assertEquals("EVT_ALERT", json.getString("evrovio_event"));
        return json.getJSONObject("alert");
    }

    private static List<String> texts(NotificationManager notifications) {
        List<String> texts = new java.util.ArrayList<>();
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        return texts;
    }

    /** The packages whose install record the app keeps on disk. */
    private static List<String> recorded(AppInfoDatabase records) {
        List<String> packages = new java.util.ArrayList<>();
        try (Cursor cursor = records.getReadableDatabase().query("app_info", new String[]{"pkn"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }

    @Test
    public void anAppTheCloudJudgesAnomalousIsAlerted() throws Exception {
        Context context = host.context;
        ScamAlertHost.subscribe("app_anomaly");
        Map<String, Object> channel = ScamAlertHost.args("id", "appAnomaly");
        channel.put("name", "App behaviour");
        channel.put("description", "Apps that behave like malware");
        channel.put("shouldShowBadge", true);
        Map<String, Object> notification = ScamAlertHost.notificationSettings(9201, "Suspicious app", channel);
        notification.put("message", "%s behaves like malware");
        assertEquals(true, host.call("setupAppAnomalyThreatsDetectedNotificationsSettingsForAppAnomaly", ScamAlertHost.args("settings",
                ScamAlertHost.args("appUsageAnomalyDetectedNotificationSettings", notification))).getValue());
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_antimalware", null);

        assertEquals(true, value(send(APP_ANOMALY.CMD_IS_AVAILABLE::new)));
        value(send(APP_ANOMALY.CMD_ENABLE::new));
        assertEquals(true, value(send(APP_ANOMALY.CMD_IS_FEATURE_ON::new)));

        // the device's network is up and validated (WorkManager's network constraint reads it)
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        // the observer service the SDK started runs its monitors; the control stage asks the cloud what to report
        Intent start = null;
        for (Intent started; (started = shadowOf(host.context).getNextStartedService()) != null; ) {
            if (LambadaObserverService.class.getName().equals(started.getComponent().getClassName())) start = started;
        }
        assertTrue("observer service started", start != null);
        // the APK engine service runs in its own process, which Robolectric does not start: its binder is handed over
        Context app = host.context;
        FalxScanService engine = Robolectric.buildService(FalxScanService.class).create().get();
        shadowOf(host.context).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FalxScanService.class),
                new ComponentName(app, FalxScanService.class), engine.onBind(new Intent(app, FalxScanService.class)));
        Robolectric.buildService(LambadaObserverService.class, start).create().startCommand(0, 1);
        CloudStandIn cloud = host.cloud;
        for (int i = 0; i < 150 && cloud.calls("lambada", "control").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertFalse("control stage asked", cloud.calls("lambada", "control").isEmpty());
        // with the cloud's answer the install monitor starts listening
        assertTrue(waitLong(() -> AppInstallSensor.getInstance().isCreated()));

        install(SHADY, "Flashlight");
        assertTrue(waitLong(() -> !events.getEvents().isEmpty()));
        JSONObject alert = alertOf(events.getEvents().get(0));
        assertEquals(SHADY, alert.getString("s_package"));
        assertEquals("INFECTED", alert.getString("result"));
        assertEquals(10, alert.getInt("app_anomaly_type"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ScamAlertHost.waitFor(() -> texts(notifications).contains("Suspicious app: Flashlight behaves like malware")));

        // the user excepts the wallpaper app: its anomaly is not alerted; the calculator's, reported after it, is
        host.cloud.markAnomalous(CALCULATOR, 2, 4);
        value(send(callback -> new APP_ANOMALY.CMD_ADD_EXCEPTION(WALLPAPER, callback)));
        assertEquals(Collections.singletonList(WALLPAPER), value(send(APP_ANOMALY.CMD_GET_EXCEPTIONS::new)));
        install(WALLPAPER, "Wallpapers");
        install(CALCULATOR, "Calculator");
        assertTrue(waitLong(() -> events.getEvents().size() > 1));
        assertEquals(CALCULATOR, alertOf(events.getEvents().get(1)).getString("s_package"));
        assertEquals("PUA", alertOf(events.getEvents().get(1)).getString("result"));
        assertTrue(waitLong(() -> cloud.calls("lambada", "bx").stream().anyMatch(call -> call.params.toString().contains(WALLPAPER))));
        assertEquals(2, events.getEvents().size());

        // the monitor keeps each app's install record; an uninstalled app's goes, a similarly named app's stays
        install("com.shady.note_pad", "Notes");
        install("com.shady.note1pad", "Notes 1");
        AppInfoDatabase records = AppInfoDatabase.getInstance(AppContext.requireInstance());
        assertTrue(waitLong(() -> recorded(records).containsAll(java.util.Arrays.asList("com.shady.note_pad", "com.shady.note1pad"))));
        shadowOf(context.getPackageManager()).deletePackage("com.shady.note_pad");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.shady.note_pad")));
        assertTrue(waitLong(() -> !recorded(records).contains("com.shady.note_pad")));
        assertTrue("com.shady.note1pad still recorded", recorded(records).contains("com.shady.note1pad"));

        value(send(APP_ANOMALY.CMD_DISABLE::new));
        assertEquals(false, value(send(APP_ANOMALY.CMD_IS_FEATURE_ON::new)));
    }

    /** The observer's device-state monitor skips a global setting the device lacks and reports the ones after it. */
    @Test
    public void aMissingGlobalSettingLeavesTheNextOnesReported() throws Exception {
        AppContext context = AppContext.requireInstance();
        ContentResolver resolver = context.getContentResolver();
        // the device has the Bluetooth and ADB settings, not the airplane mode or USB mass storage ones
        Settings.Global.putInt(resolver, "bluetooth_on", 1);
        Settings.Global.putInt(resolver, "adb_enabled", 1);
        List<EventType> posted = Collections.synchronizedList(new java.util.ArrayList<>());
        SettingsMonitor monitor = SettingsMonitor.getInstance();
        monitor.setListener(new BaseMonitor.Listener() {
            @Override public void onPayload(EventPayload payload, PermissionListener from) { }
            @Override public void onEvent(Event2 event, PermissionListener from) { posted.add(event.getEventType()); }
        });
        // the control stage turns every event type on
        ControlStage control = ControlStage.getInstance(context);
        control.applyRemoteConfig(new JSONObject().put("max", new JSONArray().put(0)));
        try {
            monitor.updateLifecycle(context);
            assertTrue(waitLong(() -> posted.contains(EventType.LMB_DSTATE_ADB)));
            assertEquals(List.of(EventType.LMB_DSTATE_BLUETOOTH, EventType.LMB_DSTATE_ADB), posted);
            // ADB is turned off: a later update reports the change
            Settings.Global.putInt(resolver, "adb_enabled", 0);
            assertTrue(waitLong(() -> {
                monitor.updateLifecycle(context);
                return posted.size() == 3;
            }));
            assertEquals(EventType.LMB_DSTATE_ADB, posted.get(2));
        } finally {
            control.applyRemoteConfig(new JSONObject().put("max", new JSONArray()));
            monitor.updateLifecycle(context);
        }
    }
}
