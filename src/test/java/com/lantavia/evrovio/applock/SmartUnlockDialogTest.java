package com.lantavia.evrovio.applock;

import static com.lantavia.evrovio.applock.AppLockHost.CHAT;
import static com.lantavia.evrovio.applock.AppLockHost.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import app.applock.SmartUnlockFragment;
import com.chilisecurity.security.R;
import com.lantavia.security.applock.SmartUnlockServiceReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import repository.SignedInApp;

/**
 * The smart unlock dialog over MainActivity: the connected Wi-Fi is listed untrusted, its button
 * trusts it, and the app lock module then takes it as a trusted network (no PIN for locked apps).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartUnlockDialogTest {
    private AppLockHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppLockHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private View connectedRow(SmartUnlockFragment dialog) {
        ListView list = dialog.requireView().findViewById(R.id.listView);
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void trustingTheConnectedWifiUnlocksLockedAppsOnIt() throws Exception {
        SignedInApp.subscribed(true);
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        assertEquals(true, host.value("lockAppForAppLock", arg("packageName", CHAT)));
        ConnectivityManager cm = (ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) host.context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf(host.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // the dialog's service, as the system binds it
        SmartUnlockServiceReceiver service = Robolectric.buildService(SmartUnlockServiceReceiver.class).create().get();
        shadowOf(host.context).setComponentNameAndServiceForBindService(
                new ComponentName(host.context, SmartUnlockServiceReceiver.class), service.onBind(null));
        assertFalse(app.lock2.AppLockManager.requireInstance().getAppList().isTrustedWifiUnlock());

        FragmentManager screens = host.app.activity().getSupportFragmentManager();
        new SmartUnlockFragment().show(screens, "smart_unlock");
        ShadowLooper.idleMainLooper();
        SmartUnlockFragment dialog = (SmartUnlockFragment) screens.findFragmentByTag("smart_unlock");
        assertTrue(((android.widget.Checkable) dialog.requireView().findViewById(R.id.smartUnlockSwitch)).isChecked());
        View row = connectedRow(dialog);
        assertEquals("Home", ((TextView) row.findViewById(R.id.wifiNetworkName)).getText().toString());
        assertEquals(host.context.getString(R.string.not_set_trusted), ((TextView) row.findViewById(R.id.wifiNetworkState)).getText().toString());

        row.findViewById(R.id.actionButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(host.context.getString(R.string.current_wifi_trusted),
                ((TextView) connectedRow(dialog).findViewById(R.id.wifiNetworkState)).getText().toString());
        assertEquals(true, host.value("isCurrentWifiTrustedForAppLock", null));
        // what the lock asks before it shows the PIN screen
        assertTrue(app.lock2.AppLockManager.requireInstance().getAppList().isTrustedWifiUnlock());

        // the row's button takes the trust back
        connectedRow(dialog).findViewById(R.id.actionButton).performClick();
        assertEquals(false, host.value("isCurrentWifiTrustedForAppLock", null));
        assertFalse(app.lock2.AppLockManager.requireInstance().getAppList().isTrustedWifiUnlock());
    }
}
