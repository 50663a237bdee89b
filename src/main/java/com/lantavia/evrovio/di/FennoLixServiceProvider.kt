package com.lantavia.evrovio.di

import fennolix.FennoLixService
import app.auth.login.ProductInfoProvider
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

// FennoLixService (singleton)
internal val FennoLixServiceProvider: (Scope, ParametersHolder) -> FennoLixService = { scope, _ ->
    FennoLixService(
        scope.get(Moshi::class, null, null),
        scope.get(SettingsStore::class, null, null),
        scope.get(ProductInfoProvider::class, null, null)
    )
}
