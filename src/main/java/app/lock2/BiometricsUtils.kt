/*
 * Wraps androidx biometric checks and prompt setup for app lock. shouldResetBiometrics combines
 * AppLockManager's smart unlock flag, BiometricManager availability and isSessionActive, and
 * clears Bluetooth trust when it answers true. isSessionActive in turn clears Wi-Fi trust once
 * enough time has passed since the last unlock. Prompt texts come from resources through
 * EvroVioProvider.context and fall back to empty strings when that context is null.
 */
package app.lock2

import android.content.Context
import app.res.ids.ResourceIdsH
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.squareup.phrase.Phrase
import time.Clock

object BiometricsUtils {
    /**
     * Checks whether biometrics have to be reset: smart unlock is enabled, biometric
     * authentication is available and no unlock session is active.
     * */
    @JvmStatic
    fun shouldResetBiometrics(context: Context): Boolean {
        // All three values are computed before the test, so isSessionActive runs with its Wi-Fi
        // trust side effect even when smart unlock is off.
        val smartUnlockEnabled = AppLockManager.requireInstance().isSmartUnlockEnabled
        // 255: accepted authenticators
        val biometricsAvailable = canAuthenticate(BiometricManager.from(context).canAuthenticate(255))
        val sessionActive = isSessionActive()
        return if (smartUnlockEnabled
            && biometricsAvailable
            && !sessionActive
        ) {
            AppLockManager.requireInstance().setBluetoothTrusted(false)
            true
        }
        else false
    }

    fun hasBiometricHardware(context: Context): Boolean {
        // 12: no biometric hardware
        return !(BiometricManager.from(context).canAuthenticate(255) == 12)
    }

    fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        // Title and cancel text become empty strings when no context is available, and no explicit
        // confirmation is asked for after a passive biometric match.
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(getPromptTitle() ?: "")
            .setSubtitle(getPromptSubtitle())
            .setNegativeButtonText(getPromptCancelText() ?: "")
            .setConfirmationRequired(false)
            .setDescription(getPromptDescription())
            .setAllowedAuthenticators(255)
            .build()
    }

    fun getPromptDescription(): String {
        val context = EvroVioProvider.context
        return Phrase.from(context, ResourceIdsH.resIdH4)
            .put("company_name", context?.getString(ResourceIdsH.resIdH8))
            .format()
            .toString()
    }
    @JvmStatic
    fun getPromptTitle(): String? {
        return EvroVioProvider.context?.getString(ResourceIdsH.resIdH22)
    }
    fun getPromptCancelText(): String? {
        return EvroVioProvider.context?.getString(ResourceIdsH.resIdH5)
    }
    fun getPromptSubtitle(): String {
        return EvroVioProvider.context?.getString(ResourceIdsH.resIdH6) ?: ""
    }

    fun isSessionActive(): Boolean {
        // If Clock.now() exceeds unlockTime by more than 30000, Wi-Fi trust is switched off before
        // isAppLockOn is returned.
        if (Clock.now() - AppLockManager.requireInstance().unlockTime > 30000L) {
            AppLockManager.requireInstance().setWifiTrustEnabled(false)
        }
        return AppLockManager.requireInstance().isAppLockOn
    }

    // 0: authentication is possible
    fun canAuthenticate(canAuthenticateResult: Int): Boolean {
        return canAuthenticateResult == 0
    }
}
