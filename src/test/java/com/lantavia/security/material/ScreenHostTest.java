package com.lantavia.security.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import app.support.SupportFragment;
import com.chilisecurity.security.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's screens: the start posts DASHBOARD; a tag posted to ScreensRepository opens the
 * fragment the code names for it in the fragment container; back goes to the tag's parent, and on the
 * dashboard back leaves the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHostTest {

    private static String postedTag() {
        return ScreensRepository.getInstance().getBackStack().getValue().peekContent().getFirst();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void tagOpensItsScreenAndBackReturns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("DASHBOARD", postedTag());

        Bundle arguments = new Bundle();
        arguments.putString("source", "test");
        ScreensRepository.getInstance().pushTag(SupportFragment.TAG, arguments);
        ShadowLooper.idleMainLooper();
        Fragment support = shown(activity);
        assertTrue(support instanceof SupportFragment);
        assertEquals(SupportFragment.TAG, support.getTag());
        assertSame(arguments, support.getArguments());

        // A tag whose screen is absent from the app (SETTINGS) leaves the shown screen as it is.
        ScreensRepository.getInstance().navigateToTag("SETTINGS");
        ShadowLooper.idleMainLooper();
        assertSame(support, shown(activity));

        ScreensRepository.getInstance().pushTag(SupportFragment.TAG, arguments);
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("DASHBOARD", postedTag());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void accountHeaderOpensAccountInfo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getBinding().accountInfoContainer.getRoot().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ACCOUNT_INFO", postedTag());
        controller.destroy();
    }
}
