package com.lantavia.evrovio.applock;

import static com.lantavia.evrovio.applock.AppLockHost.BANK;
import static com.lantavia.evrovio.applock.AppLockHost.CHAT;
import static com.lantavia.evrovio.applock.AppLockHost.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import repository.SignedInApp;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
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
        SignedInApp.waitFor(() -> {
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
        SignedInApp.subscribed(true);
        grantPermissions();
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events", null);
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("setUseBiometricsForAppLock", arg("enabled", false)));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        assertEquals(true, host.value("setupAppLockNotificationsSettingsForAppLock", arg("settings", notificationSettings())));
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
        SignedInApp.waitFor(() -> events.getEvents().toString().contains("EVT_APP_UNLOCK"));
        String failed = events.getEvents().toString();
        assertTrue(failed, failed.contains("\"status\":false") && failed.contains(CHAT));
        // and the user hears of it in the status bar
        NotificationManager nm = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInApp.waitFor(() -> shadowOf(nm).getNotification(4712) != null);
        Notification attempt = shadowOf(nm).getNotification(4712);
        assertNotNull(attempt);
        assertEquals("Unlock attempt", shadowOf(attempt).getContentTitle().toString());
        assertEquals("Someone tried to open Chat with a wrong PIN.", shadowOf(attempt).getContentText().toString());

        press(screen, "<<<<1234");
        assertNull("the right PIN removes the screen", lockScreen());
        SignedInApp.waitFor(() -> events.getEvents().toString().contains("\"status\":true"));
        assertTrue(events.getEvents().toString().contains("\"unlockType\":\"PIN\""));
    }

    @Test
    public void eachOpeningOfALockedAppUnlocksWithTheRightPin() throws Exception {
        SignedInApp.subscribed(true);
        grantPermissions();
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("setUseBiometricsForAppLock", arg("enabled", false)));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        startPolling();
        for (int opening = 1; opening <= 2; opening++) {
            host.context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            bringToFront(BANK);
            bringToFront(CHAT);
            View screen = lockScreen();
            assertNotNull("lock screen at opening " + opening, screen);
            press(screen, "1234");
            assertNull("unlocked at opening " + opening, lockScreen());
        }
    }

    private void joinWifi(String ssid, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        WifiManager wifi = (WifiManager) host.context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void trustedWifiUnlocksWithoutThePin() throws Exception {
        SignedInApp.subscribed(true);
        grantPermissions();
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events", null);
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("setUseBiometricsForAppLock", arg("enabled", false)));
        joinWifi("Home", "02:00:00:00:00:01");

        // the network's name is withheld without the location permission
        assertEquals("missingLocationPermissions", host.call("getCurrentWifiSsidForAppLock", null).getErrorCode());
        shadowOf(host.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals("Home", host.value("getCurrentWifiSsidForAppLock", null));
        assertEquals(false, host.value("isCurrentWifiTrustedForAppLock", null));
        assertEquals(true, host.value("addCurrentWifiTrustedForAppLock", null));
        assertEquals(true, host.value("isCurrentWifiTrustedForAppLock", null));
        JSONArray trusted = new JSONArray((String) host.value("getTrustedWifisForAppLock", null));
        assertEquals(1, trusted.length());
        assertEquals("Home", trusted.getJSONObject(0).getString("ssid"));
        assertEquals("02:00:00:00:00:01", trusted.getJSONObject(0).getString("bssid"));
        // smart unlock by trusted Wi-Fi is on unless turned off
        assertEquals(true, host.value("getSmartWifiStatusForAppLock", null));
        assertEquals(true, host.value("setSmartWifiStatusForAppLock", arg("enabled", false)));
        assertEquals(false, host.value("getSmartWifiStatusForAppLock", null));
        assertEquals(true, host.value("setSmartWifiStatusForAppLock", arg("enabled", true)));
        // this device has no Bluetooth
        assertEquals("bluetoothHardwareNotAvailable", host.call("getSmartBluetoothStatusForAppLock", null).getErrorCode());

        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        startPolling();
        bringToFront(CHAT);
        assertNull("no lock screen on the trusted network", lockScreen());
        SignedInApp.waitFor(() -> events.getEvents().toString().contains("TRUSTED_WIFI"));
        assertTrue(events.getEvents().toString(), events.getEvents().toString().contains("\"unlockType\":\"TRUSTED_WIFI\""));

        // away from it, the lock is back
        Map<String, Object> away = new HashMap<>();
        away.put("ssid", "Home");
        away.put("bssid", "02:00:00:00:00:01");
        assertEquals(true, host.value("removeTrustedWifiForAppLock", away));
        assertEquals("[]", host.value("getTrustedWifisForAppLock", null));
        bringToFront(BANK);
        bringToFront(CHAT);
        assertNotNull(lockScreen());
    }

    @Test
    public void thirdWrongPinTakesAnIntruderPhoto() throws Exception {
        SignedInApp.subscribed(true);
        grantPermissions();
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events", null);
        assertEquals(false, host.value("getSnapPhotoStatusForAppLock", null));
        assertEquals("snapPhotoHardwareNotAvailable", host.call("setSnapPhotoStatusForAppLock", arg("enabled", true)).getErrorCode());
        shadowOf(host.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        assertEquals("missingCameraPermission", host.call("setSnapPhotoStatusForAppLock", arg("enabled", true)).getErrorCode());
        shadowOf(host.context).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, host.value("setSnapPhotoStatusForAppLock", arg("enabled", true)));
        assertEquals(true, host.value("getSnapPhotoStatusForAppLock", null));
        assertEquals(false, host.value("getUploadPhotoStatusForAppLock", null));
        assertEquals(true, host.value("setUploadPhotoStatusForAppLock", arg("enabled", false)));

        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("setUseBiometricsForAppLock", arg("enabled", false)));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        startPolling();
        bringToFront(CHAT);
        View screen = lockScreen();
        assertNotNull(screen);

        press(screen, "9999<<<<9999<<<<");
        assertEquals("[]", host.value("getAllSavedPhotosForAppLock", null));
        press(screen, "9999");
        SignedInApp.waitFor(() -> events.getEvents().toString().contains("snaphoto-"));
        String withPhoto = events.getEvents().toString();
        assertTrue(withPhoto, withPhoto.contains("\"status\":false") && withPhoto.contains("\"unlockType\":\"PIN\""));

        JSONArray photos = new JSONArray((String) host.value("getAllSavedPhotosForAppLock", null));
        assertEquals(1, photos.length());
        JSONObject photo = photos.getJSONObject(0);
        assertEquals(CHAT, photo.getString("packageName"));
        assertEquals("Chat", photo.getString("appName"));
        java.io.File file = new java.io.File(photo.getString("fileObject"));
        assertTrue("the photo is on disk", file.length() > 0);

        assertEquals(true, host.value("deleteSavedPhotoForAppLock", arg("fileName", photo.getString("fileName"))));
        assertEquals("[]", host.value("getAllSavedPhotosForAppLock", null));
        assertTrue("its file is gone", !file.exists());
    }

    private static Map<String, Object> notificationSettings() {
        Map<String, Object> channel = new HashMap<>();
        channel.put("id", "appLock");
        channel.put("name", "App Lock");
        channel.put("description", "Unlock attempts");
        channel.put("shouldShowBadge", true);
        Map<String, Object> attempt = new HashMap<>();
        attempt.put("id", 4712);
        attempt.put("title", "Unlock attempt");
        attempt.put("message", "Someone tried to unlock an app");
        attempt.put("iconResName", "icon_list");
        attempt.put("iconResDefType", "drawable");
        attempt.put("channelSettings", channel);
        return Collections.singletonMap("unlockAttemptNotificationSettings", attempt);
    }

    @Test
    public void withBiometricsTheScreenMovesToAFocusedWindow() throws Exception {
        SignedInApp.subscribed(true);
        grantPermissions();
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("getUseBiometricsForAppLock", null));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        startPolling();

        bringToFront(CHAT);
        // the plain window is replaced by the focused one: one lock window stays
        int lockWindows = 0;
        for (View view : windows()) {
            if (view.findViewById(com.chilisecurity.security.R.id.pin_keypad) != null) lockWindows++;
        }
        assertEquals(1, lockWindows);
        press(lockScreen(), "1234");
        assertNull(lockScreen());
    }
}
