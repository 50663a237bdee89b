package com.lantavia.evrovio.applock;

import static com.lantavia.evrovio.applock.AppLockHost.CHAT;
import static com.lantavia.evrovio.applock.AppLockHost.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import adapters.PasswordCheckDialogFragment;
import app.applock.AppListItem;
import app.applock.AppLockFragment;
import app.attrs.AppServices;
import com.chilisecurity.security.R;
import com.lantavia.security.applock.SmartUnlockServiceReceiver;
import com.lantavia.security.material.ScreensRepository;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import repository.SignedInApp;

/**
 * The App Lock screen from MainActivity: it lists the installed apps; a tap locks one in the app lock
 * module, then offers the lock mode; unlocking it again asks for the app PIN; the Wi-Fi item opens
 * smart unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockFragmentTest {
    private AppLockHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppLockHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Taps the row of the app with this label (list positions count the header view). */
    private static void tap(ListView list, String label) {
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            if (item instanceof AppListItem && ((AppListItem) item).getApp() != null
                    && label.equals(((AppListItem) item).getApp().label)) {
                View row = list.getAdapter().getView(position, null, list);
                list.performItemClick(row, position, position);
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void locksAnAppInTheModuleAndAsksThePinToUnlockIt() throws Exception {
        SignedInApp.subscribed(true);
        com.bd.android.shared.ServiceController.getInstance().setThirdPartyLicense(true);
        assertEquals(true, host.value("setPinForAppLock", arg("pin", "1234")));
        ShadowSettings.setCanDrawOverlays(true);
        AppServices.getSettings().setAppLockPermissionShown(true);
        ConnectivityManager cm = (ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf((WifiManager) host.context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        ScreensRepository.getInstance().openFeature(R.id.feature_applock);
        FragmentManager screens = host.app.activity().getSupportFragmentManager();
        ShadowLooper.idleMainLooper();
        AppLockFragment screen = (AppLockFragment) screens.findFragmentByTag("APPLOCK");
        ListView list = screen.requireView().findViewById(R.id.list);
        SignedInApp.waitFor(() -> list.getCount() >= 4);
        assertNull("set up: no setup dialog", screen.getChildFragmentManager().findFragmentByTag("configure_dialog"));

        // nothing locked yet: the tap locks at once, and the lock mode is offered
        tap(list, "Chat");
        ShadowLooper.idleMainLooper();
        assertEquals(true, host.value("isAnyAppLockedForAppLock", null));
        Fragment lockMode = screens.findFragmentByTag("lock_mode");
        lockMode.requireView().findViewById(R.id.lockModeBriefExit).findViewById(R.id.radioButtonLockMode).performClick();
        lockMode.requireView().findViewById(R.id.saveBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("BRIEF_EXIT", host.value("getLockModeForAppLock", null));

        // app lock now protects: unlocking goes through the app PIN
        tap(list, "Chat");
        ShadowLooper.idleMainLooper();
        PasswordCheckDialogFragment pin = (PasswordCheckDialogFragment) screens.findFragmentByTag(PasswordCheckDialogFragment.class.getName());
        assertEquals(true, host.value("isAnyAppLockedForAppLock", null));
        ((EditText) pin.requireDialog().findViewById(R.id.etPinNumber)).setText("1234");
        ShadowLooper.idleMainLooper();
        assertEquals(false, host.value("isAnyAppLockedForAppLock", null));
        assertNull(screens.findFragmentByTag("lock_mode"));

        // smart unlock's service, as the system binds it
        SmartUnlockServiceReceiver service = Robolectric.buildService(SmartUnlockServiceReceiver.class).create().get();
        shadowOf(host.context).setComponentNameAndServiceForBindService(
                new ComponentName(host.context, SmartUnlockServiceReceiver.class), service.onBind(null));
        Toolbar toolbar = screen.requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.wifi, 0);
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("smart_unlock"));
    }
}
