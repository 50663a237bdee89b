package com.lantavia.evrovio.applock;

import static com.lantavia.evrovio.applock.AppLockHost.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import androidx.fragment.app.FragmentManager;
import app.applock.LockModeDialogFragment;
import com.chilisecurity.security.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;

/**
 * The lock mode dialog over MainActivity shows the mode the app lock module holds, and Save hands
 * the one picked to the module; Cancel changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LockModeDialogTest {
    private AppLockHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppLockHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private LockModeDialogFragment open(FragmentManager screens) {
        new LockModeDialogFragment().show(screens, "lock_mode");
        ShadowLooper.idleMainLooper();
        return (LockModeDialogFragment) screens.findFragmentByTag("lock_mode");
    }

    private static CompoundButton box(LockModeDialogFragment dialog, int mode) {
        return dialog.requireView().findViewById(mode).findViewById(R.id.radioButtonLockMode);
    }

    @Test
    public void savePicksTheModeTheModuleLocksBy() throws Exception {
        SignedInApp.subscribed(true);
        assertEquals(true, host.value("setLockModeForAppLock", arg("lockMode", "BRIEF_EXIT")));
        FragmentManager screens = host.app.activity().getSupportFragmentManager();

        LockModeDialogFragment dialog = open(screens);
        assertTrue(box(dialog, R.id.lockModeBriefExit).isChecked());
        box(dialog, R.id.lockModeEvery).performClick();
        assertFalse(box(dialog, R.id.lockModeBriefExit).isChecked());
        dialog.requireView().findViewById(R.id.cancelBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("BRIEF_EXIT", host.value("getLockModeForAppLock", null));

        dialog = open(screens);
        box(dialog, R.id.lockModeUnlockSession).performClick();
        dialog.requireView().findViewById(R.id.saveBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("UNTIL_SCREEN_LOCK", host.value("getLockModeForAppLock", null));
        assertTrue(box(open(screens), R.id.lockModeUnlockSession).isChecked());
    }
}
