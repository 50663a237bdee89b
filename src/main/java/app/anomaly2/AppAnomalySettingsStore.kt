/*
 * Keeps the app-anomaly on/off state in a private SharedPreferences file and moves a legacy toggle
 * over from LANTAVIA_SETTINGS. isFeatureEnabled checks the legacy key first; setFeatureEnabled and
 * clearSettings touch only the module's own file.
 */
package app.anomaly2

import android.content.Context
import app.evrovio.logging.EvroVioLogger
import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY
import com.lantavia.appanomaly.sdk.commands.CommandsHandlerImpl
import com.lantavia.evrovio.sdk.core.EvroVioProvider

object AppAnomalySettingsStore {
    private const val TAG = "APP_ANOMALY"
    private const val MALWARE_BEHAVIOURAL_DETECTION_TOGGLE = "MALWARE_BEHAVIOURAL_DETECTION_TOGGLE"
    private const val IS_FEATURE_ON = "IS_FEATURE_ON"

    /**
     * Resolved once, when the object is first used; if no Context exists then, prefs stays null,
     * reads give false and writes are skipped.
     */
    private val prefs = EvroVioProvider.getContext()
        ?.getSharedPreferences("APP_ANOMALY_MODULE_SETTINGS", Context.MODE_PRIVATE)

    fun clearSettings() {
        prefs?.edit()?.clear()?.apply()
    }

    fun isFeatureEnabled(): Boolean {
        val currentSharedPrefs =
            EvroVioProvider.getContext()?.getSharedPreferences("LANTAVIA_SETTINGS", 0)
        // The legacy value wins only once: its key is removed, the value is copied into
        // IS_FEATURE_ON and returned, and later calls take the else branch.
        if (currentSharedPrefs != null && currentSharedPrefs.contains(MALWARE_BEHAVIOURAL_DETECTION_TOGGLE)) {
            val legacyValue = currentSharedPrefs.getBoolean(MALWARE_BEHAVIOURAL_DETECTION_TOGGLE, false)
            currentSharedPrefs.edit().remove(MALWARE_BEHAVIOURAL_DETECTION_TOGGLE).apply()
            // An old toggle that was on is migrated by enabling the feature
            if (legacyValue) {
                CommandsHandlerImpl.sendAppAnomalyCommand(
                    APP_ANOMALY.CMD_ENABLE { }
                )
            }
            setFeatureEnabled(legacyValue)
            return legacyValue
        } else {
            val isFeatureOn = prefs?.getBoolean(IS_FEATURE_ON, false)
            return isFeatureOn ?: false
        }
    }

    fun setFeatureEnabled(isOn: Boolean) {
        EvroVioLogger.logDebugWithTag(TAG, "setAppAnomalyStatus: $isOn")
        prefs?.edit()?.putBoolean(IS_FEATURE_ON, isOn)?.apply()
    }


}
