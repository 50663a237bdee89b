package com.lantavia.evrovio.di

import android.content.Context
import notifications.EvrovioNotificationsManager
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

// EvrovioNotificationsManager (singleton)
internal val EvrovioNotificationsManagerProvider: (Scope, ParametersHolder) -> EvrovioNotificationsManager = { scope, _ ->
    EvrovioNotificationsManager(
        scope.get(Context::class, null, null),
        scope.get(SettingsStore::class, null, null),
        scope.get(Moshi::class, null, null)
    )
}
