package antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.bd.android.shared.SharedUtils;
import com.chilisecurity.security.R;
import com.lantavia.antitheft.sdk.DeviceAdminStatusReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;

/**
 * Anti-theft's setup dialog over MainActivity (as the anti-theft screen shows it) and the switches
 * the screen reads: the dialog asks for the subscription, then device administration through the
 * module, then the app PIN, and closes once set up; the remote lock switch is the module's, the one
 * "evrovio" reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftSetupTest {

    /**
     * Anti-theft in the subscriptions as the subscription check keeps them: the Security one the SDK
     * reads and the app's own, whose features the older facade reads.
     */
    static void subscribe() throws Exception {
        SignedInApp.subscribed(true);
        SignedInApp.subscribedToSuite("antitheft");
    }

    private static String title(View dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void setsUpStepByStepAndTheSwitchesAreTheModules() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            Context context = app.context;
            FragmentManager screens = app.activity().getSupportFragmentManager();
            new DeviceLockFragment().show(screens, "configure_at_dialog");
            ShadowLooper.idleMainLooper();
            View dialog = screens.findFragmentByTag("configure_at_dialog").requireView();
            assertEquals(context.getString(R.string.activate_antitheft_title), title(dialog));

            subscribe();
            app.app.pause().resume();
            ShadowLooper.idleMainLooper();
            assertEquals(context.getString(R.string.at_grant_admin), title(dialog));
            dialog.findViewById(R.id.turnOnBtn).performClick();
            ShadowLooper.idleMainLooper();
            Intent request = shadowOf(app.activity()).getNextStartedActivity();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

            shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(new ComponentName(context, DeviceAdminStatusReceiver.class));
            app.app.pause().resume();
            ShadowLooper.idleMainLooper();
            assertEquals(context.getString(R.string.at_set_pin_title), title(dialog));
            ((EditText) dialog.findViewById(R.id.setPinNumber)).setText("12a4");
            dialog.findViewById(R.id.turnOnBtn).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(SharedUtils.isActivated());
            ((EditText) dialog.findViewById(R.id.setPinNumber)).setText("1234");
            dialog.findViewById(R.id.turnOnBtn).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(SharedUtils.isActivated());
            assertNull("set up: the dialog is gone", screens.findFragmentByTag("configure_at_dialog"));
            assertTrue(PermissionUtils.isAntitheftConfigured());

            assertTrue(PermissionUtils.isRemoteLockEnabled());
            PermissionUtils.setRemoteLockEnabled(false);
            assertFalse(PermissionUtils.isRemoteLockEnabled());
            io.flutter.embedding.engine.dart.DartExecutor.Reply reply = app.dart.callFromDart("evrovio", "isLockEnabledForAntiTheft", null);
            SignedInApp.waitFor(reply::isAnswered);
            assertEquals(reply.toString(), false, reply.getValue());
            reply = app.dart.callFromDart("evrovio", "saveLockStateForAntiTheft", java.util.Collections.singletonMap("enabled", true));
            SignedInApp.waitFor(reply::isAnswered);
            assertTrue(PermissionUtils.isRemoteLockEnabled());
        }
    }
}
