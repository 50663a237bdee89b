package com.lantavia.evrovio.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import app.applock.AppLockPermissionDialog;
import com.chilisecurity.security.R;
import com.google.android.material.textfield.TextInputLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import repository.SignedInApp;

/**
 * App lock's setup dialog over MainActivity, one step at a time: it sends the user to the system
 * setting each missing permission is given in, then takes the app PIN (the one the app lock module
 * locks with) and last offers snap photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupDialogTest {
    private AppLockHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppLockHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsThroughTheSettingsThenTakesThePin() throws Exception {
        SignedInApp.subscribed(true);
        shadowOf(host.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(host.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        FragmentManager screens = host.app.activity().getSupportFragmentManager();
        new AppLockPermissionDialog().show(screens, "configure_dialog");
        ShadowLooper.idleMainLooper();
        View dialog = screens.findFragmentByTag("configure_dialog").requireView();

        assertEquals(host.context.getString(R.string.permit_draw_title), text(dialog, R.id.title));
        dialog.findViewById(R.id.turnOnBtn).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(host.app.activity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + host.context.getPackageName(), settings.getDataString());

        // back from the settings with the permission given
        ShadowSettings.setCanDrawOverlays(true);
        host.app.app.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(host.context.getString(R.string.al_set_pin_title), text(dialog, R.id.title));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.til).getVisibility());
        ((EditText) dialog.findViewById(R.id.setPinNumber)).setText("123");
        dialog.findViewById(R.id.turnOnBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(host.context.getString(R.string.password_too_short),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.til)).getError()));
        assertEquals(false, host.value("isPinSetForAppLock", null));

        ((EditText) dialog.findViewById(R.id.setPinNumber)).setText("1234");
        dialog.findViewById(R.id.turnOnBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, host.value("isPinSetForAppLock", null));
        assertEquals(host.context.getString(R.string.activate_snap_photo), text(dialog, R.id.title));

        dialog.findViewById(R.id.notNowBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(screens.findFragmentByTag("configure_dialog"));
    }
}
