package com.lantavia.evrovio.di

import android.content.Context
import notifications.EvrovioNotificationsManager
import app.offline.events.SettingsStore

// EvrovioNotificationsManager (singleton)
internal val EvrovioNotificationsManagerProvider: (py.a_2, my.a_2) -> EvrovioNotificationsManager = { s, _ ->
    EvrovioNotificationsManager(
        s.e(Context::class, null, null),
        s.e(SettingsStore::class, null, null),
        s.e(rn.u_2::class, null, null)
    )
}
