package com.lantavia.security.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import app.support.SupportFragment;
import com.chilisecurity.security.R;
import org.junit.Test;
import ui.upsell.CentralUpsellOverlayFragment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * MainActivity's screens: the start posts DASHBOARD; a tag posted to ScreensRepository opens the
 * fragment the code names for it in the fragment container; back goes to the tag's parent, and on the
 * dashboard back leaves the activity. An upsell overlay opens above the screen and back closes it.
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
    public void upsellOverlayOpensTheStoreAndBackClosesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Bundle arguments = new Bundle();
        arguments.putString("source", "test");
        ScreensRepository.getInstance().pushTag(SupportFragment.TAG, arguments);
        ShadowLooper.idleMainLooper();
        Fragment support = shown(activity);

        // A store app on this machine takes market:// pages.
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.Store");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(storeApp);
        IntentFilter marketPages = new IntentFilter(Intent.ACTION_VIEW);
        marketPages.addCategory(Intent.CATEGORY_DEFAULT);
        marketPages.addDataScheme("market");
        packages.addIntentFilterForActivity(storeApp, marketPages);

        ScreensRepository.getInstance().navigateToTag("CENTRAL_UPSELL_OVERLAY");
        ShadowLooper.idleMainLooper();
        CentralUpsellOverlayFragment overlay = (CentralUpsellOverlayFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
        assertSame(support, shown(activity));

        overlay.requireView().findViewById(R.id.gplay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.lantavia.central"
                + "&referrer=utm_source%3Dbms_android%26utm_campaign%3Dbms_carousel"), started.getData());

        // Its close button is back: the overlay goes, the screen under it is current again.
        overlay.requireView().findViewById(R.id.close_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container));
        assertEquals(SupportFragment.TAG, postedTag());
        assertSame(support, shown(activity));
        assertFalse(activity.isFinishing());
        controller.destroy();
    }
}
