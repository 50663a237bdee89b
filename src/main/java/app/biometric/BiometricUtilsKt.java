/*
 * Static helpers that ask the biometric manager and the app lock manager whether the unlock prompt
 * can be skipped, and that hold the text used to build the biometric prompt. shouldRequireAuth is
 * called by canSkipAuth and consumeUnlock. Each of its calls can turn the app lock off once the
 * last unlock is more than 30 seconds old, so it changes shared lock state as well as reading it.
 * The prompt text lives in static fields, which the setters should fill before createPromptInfo
 * reads them.
 */
package app.biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.lantavia.applock.sdk.AppLockManager;

public final class BiometricUtilsKt {
    // text shown on the biometric prompt dialog
    private static String promptTitle;
    private static String promptSubtitle;
    private static String cancelButtonText;
    private static String useBiometricsButtonText;

    /**
     * Returns true when the biometric check reports success or the lock manager still reports
     * enabled. Evaluating the second condition also runs the 30 second expiry.
     */
    public static final boolean canSkipAuth(final Context context) {
        final int canAuth = BiometricManager.from(context).canAuthenticate(255);
        return isSuccess(canAuth) || shouldRequireAuth();
    }

    public static final boolean shouldRequireAuth() {
        // Example: with an unlock at 1000 ms and the clock at 32000 ms, the gap is 31000 > 30000,
        // so the lock is disabled and false follows. At a gap of exactly 30000 ms the lock state
        // is left as it is.
        if (System.currentTimeMillis()- AppLockManager.getInstance().getUnlockTime()>30000L) { // 30 seconds
            AppLockManager.getInstance().setAppLockEnabled(false);
        }
        return  AppLockManager.getInstance().isEnabled();
    }

    public static final boolean consumeUnlock(final Context context) {
        final boolean appLocked = AppLockManager.getInstance().isTcwActive();
        final int canAuth = BiometricManager.from(context).canAuthenticate(255);
        final boolean authenticated = isSuccess(canAuth);
        final boolean requireAuth = shouldRequireAuth();

        // Auth is skipped only when all three conditions hold. On a skip, auto unlock is switched
        // off before true is returned.
        final boolean shouldSkipAuth = appLocked && authenticated && !requireAuth;
        if (shouldSkipAuth) {
            AppLockManager.getInstance().setAutoUnlock(false);
        }
        return shouldSkipAuth;
    }

    public static final boolean isAppUnlocked(final Context context) {
        final boolean appLocked = AppLockManager.getInstance().isTcwActive();
        final boolean canSkipAuth = canSkipAuth(context);
        return appLocked && canSkipAuth;
    }

    public static final boolean isSuccess(final int res) {
        return res == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static final BiometricPrompt.PromptInfo createPromptInfo() {
        // Confirmation is not required, so a passive biometric accepts without an extra tap. The
        // negative button shows the cancel text, which falls back to empty when unset.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(BiometricUtilsKt.getPromptTitle())
                .setSubtitle(BiometricUtilsKt.getPromptSubtitle())
                .setConfirmationRequired(false)
                .setNegativeButtonText(BiometricUtilsKt.getCancelButtonText())
                .setAllowedAuthenticators(255)
                .build();
        return promptInfo;
    }

    public static final boolean isBiometricAvailable(final Context context) {
        // Every result except missing hardware counts as available, including hardware with
        // nothing enrolled.
        return BiometricManager.from(context).canAuthenticate(255) != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

	public static final String getPromptTitle() {
		// Title and cancel text fall back to an empty string when unset. Subtitle and biometrics
		// button text are returned as stored, which may be null.
		return promptTitle != null ? promptTitle : "";
	}

    public static final void setPromptTitle(final String newPromptTitleString) {
        promptTitle = newPromptTitleString;
    }

	public static final String getPromptSubtitle() {
		return promptSubtitle;
	}

	public static final void setPromptSubtitle(String newPromptSubtitleString) {
		promptSubtitle = newPromptSubtitleString;
	}

	public static final String getUseBiometricsButtonText() {
        return useBiometricsButtonText;
    }

    public static final void setUseBiometricsButtonText(final String newUseBiometricsButtonString) {
        useBiometricsButtonText = newUseBiometricsButtonString;
    }

	public static final String getCancelButtonText() {
		return cancelButtonText != null ? cancelButtonText : "";
	}

	public static final void setCancelButtonText(final String newCancelButtonString) {
		cancelButtonText = newCancelButtonString;
	}
}
