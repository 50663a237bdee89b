package app.features

import android.content.Context

/**
 * The feature modules' switches, kept in the "feature_settings" preferences of the context
 * EvrovioSdk.init was given; before that there is nowhere to keep them and nothing is stored.
 */
object FeatureSettings {
    private val prefs
        get() = EvrovioSdk.context?.getSharedPreferences("feature_settings", Context.MODE_PRIVATE)

    fun setPrivacyModuleEnabled(enabled: Boolean) {
        prefs?.edit()?.putBoolean("privacy_module_enabled", enabled)?.apply()
    }
}
