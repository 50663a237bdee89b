package com.lantavia.security.material.cards.devicestate;

import android.provider.Settings;

import androidx.lifecycle.MutableLiveData;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.security.BDApplication;

import java.util.concurrent.Callable;

/**
 * Device settings the dashboard's device state follows but no event announces: each is read
 * again whenever it gets an observer (the dashboard coming back).
 */
final class PollingUpdater {
    /** The app's accessibility service is on (web protection watches browsers through it). */
    static final MutableLiveData<Boolean> accessibilityStatus = new Polled(
            () -> BdAccessibilityService.isAccessibilitySettingsOn(BDApplication.appContext));

    static final MutableLiveData<Boolean> permissionStatus = new MutableLiveData<>();

    /** Installs from unknown sources are allowed (one device-wide setting before Android 8). */
    @SuppressWarnings("deprecation")
    static final MutableLiveData<Boolean> unknownSourcesStatus = new Polled(
            () -> Settings.Secure.getInt(BDApplication.appContext.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1);

    private PollingUpdater() {
    }

    private static final class Polled extends MutableLiveData<Boolean> {
        private final Callable<Boolean> read;

        Polled(Callable<Boolean> read) {
            this.read = read;
        }

        @Override
        protected void onActive() {
            super.onActive();
            try {
                setValue(read.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
