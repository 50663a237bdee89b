package upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.attrs.AppServices;

import com.chilisecurity.security.R;
import com.lantavia.security.material.MainActivity;
import com.lantavia.security.material.ScreensRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The password manager upsell overlay, opened from MainActivity's screen host above the current
 * screen: back closes it; a trial the cloud does not grant leaves its button to try again.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdManagerUpsellTest {

    private static View open(MainActivity activity) {
        ScreensRepository.getInstance().navigateToTag("PWD_MANAGER_UPSELL_OVERLAY");
        ShadowLooper.idleMainLooper();
        Fragment overlay = activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
        assertTrue(overlay instanceof PwdManagerUpsellFragment);
        return overlay.requireView();
    }

    @Test
    public void overlayOpensAboveTheScreenAndBackClosesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        View overlay = open(activity);
        assertEquals("Lantavia Password Manager", ((TextView) overlay.findViewById(R.id.title)).getText().toString());
        // No trial to apply: the password manager's store page, no activate button.
        assertEquals(View.GONE, overlay.findViewById(R.id.footer).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.gplay).getVisibility());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container));
        assertFalse(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void aTrialNotGrantedLeavesTheButtonToTryAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppServices.getSettingsManager().setCanBePwdManagerTrialApplied(true);
        View overlay = open(controller.get());
        View activate = overlay.findViewById(R.id.activate_trial);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.footer).getVisibility());

        activate.performClick();
        assertFalse(activate.isEnabled());
        for (int i = 0; i < 200 && !activate.isEnabled(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // no account signed in to redeem the trial for: nothing is activated
        assertTrue(activate.isEnabled());
        assertTrue(AppServices.getSettingsManager().canBePwdManagerTrialApplied());
        controller.destroy();
    }
}
