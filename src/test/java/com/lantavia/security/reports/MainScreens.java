package com.lantavia.security.reports;

import androidx.fragment.app.Fragment;

import app.dashboard2.StringBundlePair;

import com.chilisecurity.security.R;
import com.lantavia.security.material.MainActivity;
import com.lantavia.security.material.ScreensRepository;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Part L's screens in the launcher: MainActivity shows a screen in its fragment container under the
 * tag ScreensRepository posts for it, and the screens post the next tag to ScreensRepository.
 */
public final class MainScreens {
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    public <T extends Fragment> T show(T screen, String tag) {
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, screen, tag)
                .commitNow();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The entry ScreensRepository posted last (tag and bundle). */
    public static StringBundlePair posted() {
        return ScreensRepository.getInstance().getBackStack().getValue().peekContent();
    }
}
