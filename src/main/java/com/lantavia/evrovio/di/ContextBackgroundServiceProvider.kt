package com.lantavia.evrovio.di

import android.content.Context
import engagement.ContextBackgroundService
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

// ContextBackgroundService (singleton)
internal val ContextBackgroundServiceProvider: (Scope, ParametersHolder) -> ContextBackgroundService = { scope, _ ->
    ContextBackgroundService(
        scope.get(Context::class, null, null),
        scope.get(Moshi::class, null, null),
        scope.get(SettingsStore::class, null, null)
    )
}
