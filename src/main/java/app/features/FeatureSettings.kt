package app.features

import android.content.Context

/**
 * The feature modules' switches, kept in the "feature_settings" preferences of the context
 * EvrovioSdk.init was given; before that there is nowhere to keep them and nothing is stored.
 */
object FeatureSettings {
    private const val AVAILABLE_FEATURES = "available_features"

    private val prefs
        get() = EvrovioSdk.context?.getSharedPreferences("feature_settings", Context.MODE_PRIVATE)

    private fun isOn(key: String): Boolean = prefs?.getBoolean(key, false) ?: false

    private fun set(key: String, enabled: Boolean) {
        prefs?.edit()?.putBoolean(key, enabled)?.apply()
    }

    fun setPrivacyModuleEnabled(enabled: Boolean) {
        prefs?.edit()?.putBoolean("privacy_module_enabled", enabled)?.apply()
    }

    fun isPrivacyModuleEnabled(): Boolean = isOn("privacy_module_enabled")

    fun isAntimalwareEnabled(): Boolean = isOn("antimalware_enabled")

    fun setAntimalwareEnabled(enabled: Boolean) = set("antimalware_enabled", enabled)

    fun isAntitheftEnabled(): Boolean = isOn("antitheft_enabled")

    fun setAntitheftEnabled(enabled: Boolean) = set("antitheft_enabled", enabled)

    fun isAppLockEnabled(): Boolean = isOn("applock_enabled")

    fun isFentaRelEnabled(): Boolean = isOn("fentarel_enabled")

    fun setFentaRelEnabled(enabled: Boolean) = set("fentarel_enabled", enabled)

    fun isZenlaVexEnabled(): Boolean = isOn("zenlavex_enabled")

    fun setZenlaVexEnabled(enabled: Boolean) = set("zenlavex_enabled", enabled)

    fun isSoldenoEnabled(): Boolean = isOn("soldeno_enabled")

    fun setSoldenoEnabled(enabled: Boolean) = set("soldeno_enabled", enabled)

    /** The ids of the apps whose subscription was found active (see FeatureManager.activateApp). */
    fun getAvailableFeatures(): Set<String> = prefs?.getStringSet(AVAILABLE_FEATURES, null)?.toSet() ?: emptySet()

    fun setFeatureAvailable(appId: String, available: Boolean) {
        val features = getAvailableFeatures().toMutableSet()
        if (available) features.add(appId) else features.remove(appId)
        prefs?.edit()?.putStringSet(AVAILABLE_FEATURES, features)?.apply()
    }

    /** Forgets every switch and the available apps. */
    fun clearAll() {
        prefs?.edit()?.clear()?.apply()
    }
}
