package com.lantavia.evrovio.di

import fennolix.FennoLixService
import app.auth.login.ProductInfoProvider
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

// FennoLixService (singleton)
internal val FennoLixServiceProvider: (Scope, ParametersHolder) -> FennoLixService = { s, _ ->
    FennoLixService(
        s.get(Moshi::class, null, null),
        s.get(SettingsStore::class, null, null),
        s.get(ProductInfoProvider::class, null, null)
    )
}
