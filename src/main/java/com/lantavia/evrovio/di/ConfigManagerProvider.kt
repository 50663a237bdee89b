package com.lantavia.evrovio.di

import config.ConfigManager
import notifications.EvrovioNotificationsManager
import app.offline.events.SettingsStore

/**
 * Arguments are positional, so their order must match ConfigManager's constructor exactly.
 */
internal val ConfigManagerProvider: (py.a_2, my.a_2) -> ConfigManager = { s, _ ->
    ConfigManager(
        s.e(EvrovioNotificationsManager::class, null, null),
        s.e(SettingsStore::class, null, null),
        s.e(rn.u_2::class, null, null)
    )
}
