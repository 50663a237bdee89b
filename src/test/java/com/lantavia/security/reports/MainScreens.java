package com.lantavia.security.reports;

import androidx.fragment.app.Fragment;

import app.dashboard2.StringBundlePair;

import com.lantavia.security.material.MainActivity;
import com.lantavia.security.material.ScreensRepository;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's screens in the launcher: a screen posts a tag to ScreensRepository and MainActivity's
 * screen host shows the fragment for it.
 */
public final class MainScreens {
    public final ActivityController<MainActivity> controller;

    public MainScreens() {
        // the repository is process-wide: an earlier test's activity would still be following it
        ReflectionHelpers.setStaticField(ScreensRepository.class, "_instance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The screen MainActivity shows under {@code tag}, once the posted tags are handled. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T shown(String tag) {
        ShadowLooper.idleMainLooper();
        return (T) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The entry ScreensRepository posted last (tag and bundle). */
    public static StringBundlePair posted() {
        return ScreensRepository.getInstance().getBackStack().getValue().peekContent();
    }
}
