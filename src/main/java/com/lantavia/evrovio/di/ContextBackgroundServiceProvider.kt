package com.lantavia.evrovio.di

import android.content.Context
import background.ContextBackgroundService
import app.offline.events.SettingsStore

// ContextBackgroundService (singleton)
internal val ContextBackgroundServiceProvider: (py.a_2, my.a_2) -> ContextBackgroundService = { s, _ ->
    ContextBackgroundService(
        s.e(Context::class, null, null),
        s.e(rn.u_2::class, null, null),
        s.e(SettingsStore::class, null, null)
    )
}
