package com.lantavia.evrovio.applock;

import static com.lantavia.evrovio.applock.AppLockHost.CHAT;
import static com.lantavia.evrovio.applock.AppLockHost.arg;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import repository.SignedInApp;
import org.robolectric.shadows.ShadowSettings;

/**
 * App lock on the "evrovio" channel, as Dart drives it once the background service is up and the SDK
 * initialised: the PIN, the locked apps and the lock settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockChannelTest {
    private AppLockHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppLockHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void pinAndLockedAppsAreKept() throws Exception {
        // without App Lock in the subscription the SDK refuses
        assertEquals("noSubscription", host.call("isPinSetForAppLock", null).getErrorCode());

        SignedInApp.subscribed(true);
        assertEquals(false, host.value("isPinSetForAppLock", null));
        assertEquals("pinContainsLetters", host.call("setPinForAppLock", arg("pin", "12a4")).getErrorCode());
        assertEquals("pinTooShort", host.call("setPinForAppLock", arg("pin", "123")).getErrorCode());
        assertEquals(true, host.value("setPinForAppLock", arg("pin", " 1234 ")));
        assertEquals(true, host.value("isPinSetForAppLock", null));

        assertEquals(false, host.value("isAnyAppLockedForAppLock", null));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        assertEquals(true, host.value("isAnyAppLockedForAppLock", null));
        JSONArray apps = new JSONArray((String) host.value("getAllAppsForAppLock", null));
        Boolean chatLocked = null;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject entry = apps.getJSONObject(i);
            if (CHAT.equals(entry.getString("packageName"))) chatLocked = entry.getBoolean("locked");
        }
        assertEquals(Boolean.TRUE, chatLocked);
        assertEquals(true, host.value("unlockAppForAppLock", arg("packageName", CHAT)));
        assertEquals(false, host.value("isAnyAppLockedForAppLock", null));

        assertEquals("EVERYTIME", host.value("getLockModeForAppLock", null));
        assertEquals(true, host.value("setLockModeForAppLock", arg("lockMode", "BRIEF_EXIT")));
        assertEquals("BRIEF_EXIT", host.value("getLockModeForAppLock", null));
        assertEquals("-1", host.call("setLockModeForAppLock", arg("lockMode", "brief")).getErrorCode());

        assertEquals(false, host.value("getUseRandomKeyboardStatusForAppLock", null));
        assertEquals(true, host.value("setUseRandomKeyboardStatusForAppLock", arg("enabled", true)));
        assertEquals(true, host.value("getUseRandomKeyboardStatusForAppLock", null));

        // biometrics are offered by default where the device has them
        assertEquals(true, host.value("getUseBiometricsForAppLock", null));
        assertEquals(true, host.value("setUseBiometricsForAppLock", arg("enabled", false)));
        assertEquals(false, host.value("getUseBiometricsForAppLock", null));
    }

    @Test
    public void missingPermissionsAreListed() throws Exception {
        SignedInApp.subscribed(true);
        List<String> missing = names((String) host.value("getMissingPermissionsForAppLock", null));
        assertEquals(Arrays.asList("DRAW_OVER_OTHER_APPS", "LOCATION", "CAMERA", "IGNORE_BATTERY_OPTIMIZATIONS"), missing);

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(host.context).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((PowerManager) host.context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(host.context.getPackageName(), true);
        assertEquals(Arrays.asList("LOCATION"), names((String) host.value("getMissingPermissionsForAppLock", null)));
    }

    private static List<String> names(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) names.add(array.getString(i));
        return names;
    }
}
