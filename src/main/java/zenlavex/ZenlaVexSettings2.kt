/*
 * Holds the scam-alert module's on/off flags for SMS and notification scanning in shared
 * preferences. Each setter logs, reports the new feature state through ConfigSender when a context
 * is available, and then stores the flag. Each getter first migrates a legacy combined flag if one
 * is present.
 */
package zenlavex

import status.FeatureState
import status.FeatureType
import status.StatusBuilder
import android.content.Context
import android.content.SharedPreferences
import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import db.ConfigSender

object ZenlaVexSettings2 {
    /**
     * Read once when the object is created. If EvroVioProvider.context is null then, settings stays
     * null for good, every getter returns false and every write is skipped.
     */
    private val settings: SharedPreferences? = EvroVioProvider.context?.getSharedPreferences("SCAM_ALERT_MODULE_SETTINGS", Context.MODE_PRIVATE)

    /**
     * Removes every key in this preferences file, the legacy flag included.
     */
    fun clearSettings() {
        settings ?: return
        settings.edit().clear().apply()
    }

    /**
     * Migration runs at most once because the legacy key is removed before both new flags take its
     * value, so the next call from either getter reads PREF_NOTIFICATION_SCAN_STATUS. Missing keys
     * read as false.
     */
    fun getNotificationScanStatus() : Boolean {
        settings ?: return false

        // Migrate the legacy combined flag into the separate SMS and notification flags
        if (settings.contains("IS_FEATURE_ON")) {
            val isFeatureOn = settings.getBoolean("IS_FEATURE_ON", false)
            settings.edit().remove("IS_FEATURE_ON").apply()

            setSmsScanStatus(isFeatureOn)
            setNotificationScanStatus(isFeatureOn)
            return isFeatureOn
        }

        return settings.getBoolean("PREF_NOTIFICATION_SCAN_STATUS", false)
    }

    /**
     * Same migration as getNotificationScanStatus, done by whichever getter runs first.
     */
    fun getSmsScanStatus(): Boolean {
        settings ?: return false

        // Migrate the legacy combined flag into the separate SMS and notification flags
        if (settings.contains("IS_FEATURE_ON")) {
            val isFeatureOn = settings.getBoolean("IS_FEATURE_ON", false)
            settings.edit().remove("IS_FEATURE_ON").apply()

            setSmsScanStatus(isFeatureOn)
            setNotificationScanStatus(isFeatureOn)
            return isFeatureOn
        }

        return settings.getBoolean("PREF_SMS_SCAN_STATUS", false)
    }

    fun setNotificationScanStatus(status: Boolean) {
        EvroVioLogger.logDebugWithTag("SCAM_ALERT", "setNotificationScanStatus: $status")
        // The report depends on the provider's current context, while the write below depends on
        // settings captured at init, so either can happen without the other.
        EvroVioProvider.context?.let { context ->
            ConfigSender.send(context,
                StatusBuilder().setFeatureState(
                    FeatureType.NOTIFICATION_PROTECTION,
                    if (status) FeatureState.ENABLED else FeatureState.DISABLED))
        }
        settings?.edit()?.putBoolean("PREF_NOTIFICATION_SCAN_STATUS", status)?.apply()

    }

    fun setSmsScanStatus(status: Boolean) {
        EvroVioLogger.logDebugWithTag("SCAM_ALERT", "setSmsScanStatus: $status")
        EvroVioProvider.context?.let { context ->
            ConfigSender.send(context,
                StatusBuilder().setFeatureState(
                    FeatureType.SMS_PROTECTION,
                    if (status) FeatureState.ENABLED else FeatureState.DISABLED))
        }
        settings?.edit()?.putBoolean("PREF_SMS_SCAN_STATUS", status)?.apply()
    }

}
