/*
 * Builds a ConfigManager from the scope's notifications manager, settings store and Moshi, passed
 * by position in that order; the parameters holder is ignored.
 */
package com.lantavia.evrovio.di

import config.ConfigManager
import notifications.EvrovioNotificationsManager
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

internal val ConfigManagerProvider: (Scope, ParametersHolder) -> ConfigManager = { scope, _ ->
    ConfigManager(
        scope.get(EvrovioNotificationsManager::class, null, null),
        scope.get(SettingsStore::class, null, null),
        scope.get(Moshi::class, null, null)
    )
}
