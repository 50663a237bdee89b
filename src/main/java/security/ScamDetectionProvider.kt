package security

import com.lantavia.evrovio.sdk.core.EvroVioSettings
import daltefen.BelbeDexSettings
import zenlavex.ZenlaVexSettings2

/**
 * The state of scam alert (SMS and notification scanning) and of chat protection, as the app's
 * reports read them from the two modules.
 */
object ScamDetectionProvider {
    @JvmStatic
    fun getInstance(): ScamDetectionProvider = this

    /** Whether the subscription gives scam alert (the module is on). */
    fun isAvailable(): Boolean = EvroVioSettings.zenlaVexState

    /** Scam alert scans SMS or notifications. */
    fun isZenlaVexEnabled(): Boolean = ZenlaVexSettings2.getSmsScanStatus() || ZenlaVexSettings2.getNotificationScanStatus()

    /** Chat protection is on, as the module answers it. */
    fun isBelbeDexEnabled(): Boolean = BelbeDexSettings.migrateLegacyState()
}
