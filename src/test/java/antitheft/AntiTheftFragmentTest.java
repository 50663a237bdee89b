package antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.Checkable;
import androidx.fragment.app.Fragment;
import app.attrs.AppServices;
import com.chilisecurity.security.R;
import com.lantavia.antitheft.sdk.DeviceAdminStatusReceiver;
import com.lantavia.security.material.ScreensRepository;
import io.flutter.embedding.engine.dart.DartExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;

/**
 * The anti-theft screen from MainActivity, set up: its locate, lock and wipe switches are the
 * module's (the ones "evrovio" reads), and a device location that is off shows as missing.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftFragmentTest {

    private static Object value(SignedInApp app, String method) throws InterruptedException {
        DartExecutor.Reply reply = SignedInApp.answered(app.dart.callFromDart("evrovio", method, null));
        return reply.getValue();
    }

    @Test
    public void theSwitchesAreTheModulesAndAnOffLocationShows() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            Context context = app.context;
            AntiTheftSetupTest.subscribe();
            shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(new ComponentName(context, DeviceAdminStatusReceiver.class));
            shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
            shadowOf(app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
            AppServices.getSettings().markSnapPhotoPromptShown();

            ScreensRepository.getInstance().openFeature(R.id.feature_antitheft);
            ShadowLooper.idleMainLooper();
            Fragment screen = app.activity().getSupportFragmentManager().findFragmentByTag("ANTITHEFT");
            View view = screen.requireView();
            assertNull("set up: no setup dialog", screen.getChildFragmentManager().findFragmentByTag("configure_at_dialog"));
            assertEquals(View.VISIBLE, view.findViewById(R.id.settings_geolocate_status_error).getVisibility());

            int[] switches = {R.id.web_geolocate_button, R.id.web_lock_button, R.id.web_wipe_button};
            String[] reads = {"isLocateEnabledForAntiTheft", "isLockEnabledForAntiTheft", "isWipeEnabledForAntiTheft"};
            for (int i = 0; i < switches.length; i++) {
                Checkable toggle = view.findViewById(switches[i]);
                boolean before = (Boolean) value(app, reads[i]);
                assertEquals(reads[i], before, toggle.isChecked());
                ((View) toggle).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(reads[i], !before, value(app, reads[i]));
                assertEquals(reads[i], !before, toggle.isChecked());
            }
        }
    }
}
