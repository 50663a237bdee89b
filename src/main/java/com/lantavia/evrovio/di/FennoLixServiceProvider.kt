package com.lantavia.evrovio.di

import fennolix.FennoLixService
import app.auth.login.ProductInfoProvider
import app.offline.events.SettingsStore

// FennoLixService (singleton)
internal val FennoLixServiceProvider: (py.a_2, my.a_2) -> FennoLixService = { s, _ ->
    FennoLixService(
        s.e(rn.u_2::class, null, null),
        s.e(SettingsStore::class, null, null),
        s.e(ProductInfoProvider::class, null, null)
    )
}
