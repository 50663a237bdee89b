/*
 * Summarises feature states as one comma-separated string of label=value pairs and stores it as an
 * analytics custom dimension. Each StatusItem computes its value when the string is built, in the
 * order of the statuses array, for example at=1,al=0,ws=2,fp=12,lm=11,tw=0. Reporting happens only
 * when analytics is built in and the login session is ready.
 */
package app.attrs;

import android.content.Context;

import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.applock.sdk.AppLockManager;
import com.lantavia.security.AppConfig;

import app.analytics.CustomDimensions;
import app.biometric.BiometricUtilsKt;

import antitheft.PermissionStates;

import fentarel.FentaRelState;

public class StatusReport {

    /**
     * Depends only on whether the feature's permissions allow use; the context is not read.
     */
    private static StatusItem antiTheftStatus = new StatusItem("at") {
        @Override
        public int getStatus(Context context) {
            if (PermissionStates.canUseFeature()) return 1;
            return 0;
        }
    };

    /**
     * Both conditions must hold: a manager that can protect but has an empty locked-package list
     * still reports 0.
     */
    private static StatusItem appLockStatus = new StatusItem("al") {
        @Override
        public int getStatus(Context context) {
            AppLockManager alm = AppServices.getAppLockManager();
            if (alm.canProtect() && alm.getAppLock().getLockedPackages().size() > 0) return 1;
            return 0;
        }
    };

    private static StatusItem webShieldStatus = new StatusItem("ws") {
        @Override
        public int getStatus(Context context) {
            // The enabled flag decides first; the accessibility setting only splits the enabled
            // case into 1 and 2.
            FentaRelState wpState = FentaRelState.getInstance();
            boolean accessibilityServiceOn = BdAccessibilityService.isAccessibilitySettingsOn(context);

            boolean isWebShieldEnabled = wpState.isEnabled();

            if (isWebShieldEnabled && accessibilityServiceOn) return 1;
            if (isWebShieldEnabled) return 2;

            return 0;
        }
    };

    private static StatusItem fingerprintStatus = new StatusItem("fp") {
        @Override
        public int getStatus(Context context) {
            if (BiometricUtilsKt.isBiometricAvailable(context)) {
                // Skipping auth is only consulted when biometrics are available, so 13 implies
                // available.
                if (BiometricUtilsKt.canSkipAuth(context)) return 13;
                return 12;
            }

            return 11;
        }
    };

    private static StatusItem lockModeStatus = new StatusItem("lm") {
        @Override
        int getStatus(Context context) {
            AppLockManager alm = AppServices.getAppLockManager();
            // Checked before the mode is read, so -1 covers both a manager that cannot protect and
            // a mode outside the three cases.
            if (!alm.canProtect()) return -1;

            AppLockManager.LockMode lockMode = alm.getLockModeValue();
            switch (lockMode) {
                case EVERYTIME: return 11;
                case UNTIL_SCREEN_LOCK: return 12;
                case BRIEF_EXIT: return 13;
            }
            return -1;
        }
    };

    private static StatusItem trustedWifiStatus = new StatusItem("tw") {
        @Override
        int getStatus(Context context) {
            AppLockManager alm = AppServices.getAppLockManager();
            if (!alm.canProtect()) return -1;
            // The connected network is only looked up when trusted wifi is enabled.
            boolean isEnabled = alm.isTcwEnabled();

            if (!isEnabled) return 0;

            boolean isWifiConnected = alm.isWifiTrusted(SharedUtils.getConnectedWifiInfo(context));
            if (isWifiConnected) return 2;

            return 1;
        }
    };

    /**
     * Array order fixes the order of pairs in the reported string; adding an item here adds it to
     * the report.
     */
    private static StatusItem[] statuses = new StatusItem[] {
        antiTheftStatus,
        appLockStatus,
        webShieldStatus,
        fingerprintStatus,
        lockModeStatus,
        trustedWifiStatus,
    };


    static String buildStatusString(Context context) {
        StringBuilder attrsStr = new StringBuilder();
        // A comma goes before every pair but the first, so there is no trailing separator.
        for (int i = 0; i < statuses.length; ++i) {
            if (i != 0) {
                attrsStr.append(",");
            }

            attrsStr.append(statuses[i].label);
            attrsStr.append("=");
            attrsStr.append(statuses[i].getStatus(context));
        }

        return attrsStr.toString();
    }

    public static void reportStatus(Context context) {
        // When either condition fails nothing is built and no status is computed.
        if (AppConfig.hasAnalytics && LoginSession.isReady()) {
            CustomDimensions customDimensions = CustomDimensions.getInstance(context);
            customDimensions.setAppConfig(buildStatusString(context));
        }
    }

    /**
     * A labelled status value, reported as "label=value".
     *
     * anti-theft (at):
     *    0 : disabled
     *    1 : active
     *
     * app lock (al):
     *    0 : cannot protect or no locked apps
     *    1 : protecting at least one app
     *
     * web protection (ws):
     *    0 : disabled
     *    1 : enabled and the accessibility service is on
     *    2 : enabled but the accessibility service is off
     *
     * fingerprint (fp):
     *   11 : biometrics not available
     *   12 : biometrics available
     *   13 : biometrics available and auth can be skipped
     *
     * lock mode (lm):
     *   -1 : app lock cannot protect
     *   11 : every time
     *   12 : until screen lock
     *   13 : brief exit
     *
     * trusted wifi (tw):
     *   -1 : app lock cannot protect
     *    0 : disabled
     *    1 : enabled, current network not trusted
     *    2 : enabled, connected to a trusted network
     */
    abstract static class StatusItem {
        /**
         * Short key written before '=' in the report.
         */
        String label;

        StatusItem(String label) {
            this.label = label;
        }

        abstract int getStatus(Context context);
    }
}
