package com.lantavia.evrovio.di

import android.content.Context
import app.evrovio.ScanPreferences
import app.evrovio.ScopeOwner
import app.keepalive.KeepAliveService
import app.keepalive.KeepAliveTrackingHelper
import app.auth.login.ProductInfoProvider
import app.offline.events.SettingsStore

// KeepAlive service provider
internal val KeepAliveServiceProvider: (py.a_2, my.a_2) -> KeepAliveService = { s, _ ->
    KeepAliveService(
        s.e(Context::class, null, null),
        s.e(SettingsStore::class, null, null),
        s.e(ScanPreferences::class, null, null),
        s.e(ProductInfoProvider::class, null, null),
        s.e(KeepAliveTrackingHelper::class, null, null),
        s.e(ScopeOwner::class, null, null),
    )
}
