package app.settings

import com.lantavia.evrovio.appanomaly.internal.model.settings.feature.AppAnomalyFeatureSettings

/**
 * The app anomaly feature settings as last saved from the app (the settings service provides
 * them to the event handler).
 */
internal interface SettingsListener {
    fun getSettings(): AppAnomalyFeatureSettings
}
