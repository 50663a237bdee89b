package daltefen

import android.content.Context
import status.FeatureState
import status.FeatureType
import status.StatusBuilder
import app.evrovio.logging.EvroVioLogger
import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION
import com.lantavia.belbedex.sdk.commands.CommandsHandlerImpl
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import db.ConfigSender

/**
 * Settings are opened once, when the object is first used. If EvroVioProvider.context is null then,
 * reads fall back to false and writes are skipped for the life of the process.
 */
object BelbeDexSettings {
    private val settings = EvroVioProvider.context?.getSharedPreferences(
        "CHAT_PROTECTION_MODULE_SETTINGS", Context.MODE_PRIVATE
    )

    fun clearSettings() {
        settings?.edit()?.clear()?.apply()
    }

    /**
     * Checks sources in a fixed order and returns at the first one found: the legacy global key,
     * then the module's IS_FEATURE_ON, then the stored PREF_CHAT_SCAN_STATUS.
     */
    fun migrateLegacyState(): Boolean {
        val mGlobalSettings = EvroVioProvider.context?.getSharedPreferences(
            "LANTAVIA_SETTINGS", Context.MODE_PRIVATE
        )

        if (mGlobalSettings != null && mGlobalSettings.contains(
                "PREF_CHAT_PROTECTION_LAST_STATE_ENABLED"
            )
        ) {
            val bEnabled = mGlobalSettings.getBoolean("PREF_CHAT_PROTECTION_LAST_STATE_ENABLED", false)
            EvroVioLogger.logDebugWithTag("CHAT_PROTECTION", "find belbeDexLastState sharedPrefs enabled in BMS: $bEnabled")
            // The key is removed so this branch runs at most once. Later calls then read the value
            // written by setBelbeDexStatus.
            mGlobalSettings.edit().remove("PREF_CHAT_PROTECTION_LAST_STATE_ENABLED").apply()
            EvroVioLogger.logDebugWithTag("CHAT_PROTECTION", "remove belbeDexLastState sharedPrefs in BMS: $bEnabled")

            // A legacy state that was on is migrated by starting the feature.
            if (bEnabled) {
                CommandsHandlerImpl.sendBelbeDexCommand(CHAT_PROTECTION.CMD_START {  })
            }
            setBelbeDexStatus(bEnabled)
            return bEnabled
        }

        if (settings != null && settings.contains("IS_FEATURE_ON")) {
            val isFeatureOn = settings.getBoolean("IS_FEATURE_ON", false)
            // IS_FEATURE_ON is replaced by PREF_CHAT_SCAN_STATUS, which the next line writes.
            settings.edit().remove("IS_FEATURE_ON").apply()
            setBelbeDexStatus(isFeatureOn)
            return isFeatureOn
        }

        return settings?.getBoolean("PREF_CHAT_SCAN_STATUS", false) ?: false
    }

    fun setBelbeDexStatus(bStatus : Boolean) {
        EvroVioLogger.logDebugWithTag("CHAT_PROTECTION", "setBelbeDexStatus: $bStatus")

        EvroVioProvider.context?.let { context ->
            ConfigSender.send(context, StatusBuilder().setFeatureState(
                FeatureType.CHAT_PROTECTION, 
                if (bStatus) FeatureState.ENABLED else FeatureState.DISABLED
            ))
        }
        // The local preference is written even when no context was available to report the status.
        settings?.edit()?.putBoolean("PREF_CHAT_SCAN_STATUS", bStatus)?.apply()
    }
}
