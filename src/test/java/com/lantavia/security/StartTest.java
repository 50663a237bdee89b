package com.lantavia.security;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ApplicationProvider;
import com.lantavia.security.material.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The program starts: BDApplication is the application and the launcher comes up with its engine. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void programStarts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertSame(ApplicationProvider.getApplicationContext(), BDApplication.instance);
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        assertTrue(activity.getFlutterEngine().getDartExecutor().isExecutingDart());
        System.out.println("Security is up: " + BDApplication.instance.getClass().getSimpleName()
                + " and " + activity.getClass().getSimpleName() + " (resumed, Flutter engine running)");
    }
}
