package dp

import com.lantavia.evrovio.zenlavex.internal.model.settings.feature.ZenlaVexFeatureSettings

/**
 * The scam-alert feature settings as last saved from the app (the settings service provides
 * them to the event handler).
 */
internal interface FeatureSettingsProvider {
    fun getSettings(): ZenlaVexFeatureSettings
}
