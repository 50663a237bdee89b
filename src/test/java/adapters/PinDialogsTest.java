package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.fragment.app.FragmentManager;
import antitheft.ModuleAccessGate;
import app.attrs.AppServices;
import com.bd.android.shared.SharedUtils;
import com.chilisecurity.security.R;
import com.lantavia.security.material.MainActivity;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import repository.SignedInApp;

/**
 * The PIN gate of the app's guarded modules in MainActivity: the PIN dialog lets the user through
 * on the app's PIN only; five wrong PINs in a row lock the PIN out, and the timeout dialog gives it
 * back once the lockout has run out.
 */
@RunWith(RobolectricTestRunner.class)
public class PinDialogsTest {

    private static EditText pinField(FragmentManager screens) {
        ShadowLooper.idleMainLooper();
        PasswordCheckDialogFragment dialog = (PasswordCheckDialogFragment) screens.findFragmentByTag(PasswordCheckDialogFragment.class.getName());
        return dialog == null ? null : dialog.requireDialog().findViewById(R.id.etPinNumber);
    }

    @Test
    public void thePinDialogTakesOnlyTheAppPinAndLocksOutAfterFiveWrongOnes() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            ActivityController<MainActivity> main = ReflectionHelpers.getField(app, "app");
            FragmentManager screens = main.get().getSupportFragmentManager();
            SharedUtils.setApplicationPIN("1234");
            AtomicInteger passed = new AtomicInteger();
            ModuleAccessGate gate = new ModuleAccessGate(screens);

            gate.onResult(true, passed::incrementAndGet, 64);
            pinField(screens).setText("0000");
            assertEquals(0, passed.get());
            pinField(screens).setText("1234");
            assertEquals(1, passed.get());
            assertNull(pinField(screens));

            gate.onResult(true, passed::incrementAndGet, 64);
            for (String wrong : new String[]{"1111", "2222", "3333", "4444", "5555"}) {
                pinField(screens).setText(wrong);
            }
            ShadowLooper.idleMainLooper();
            assertNotNull(screens.findFragmentByTag("PinTimeoutDialogFragment"));
            assertTrue(AppServices.getSecuritySettings().isLockedOut());
            assertFalse(pinField(screens).isEnabled());

            // the lockout runs out: the PIN dialog takes PINs again
            ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
            assertNull(screens.findFragmentByTag("PinTimeoutDialogFragment"));
            assertTrue(pinField(screens).isEnabled());
            pinField(screens).setText("1234");
            assertEquals(2, passed.get());
            assertEquals(0, AppServices.getSecuritySettings().getLockoutLevel());
        }
    }
}
