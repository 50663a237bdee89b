package com.lantavia.evrovio.di

import android.content.Context
import app.evrovio.ScanPreferences
import app.evrovio.ScopeOwner
import app.keepalive.KeepAliveService
import app.keepalive.KeepAliveTrackingHelper
import app.auth.login.ProductInfoProvider
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// KeepAlive service provider
internal val KeepAliveServiceProvider: (Scope, ParametersHolder) -> KeepAliveService = { s, _ ->
    KeepAliveService(
        s.get(Context::class, null, null),
        s.get(SettingsStore::class, null, null),
        s.get(ScanPreferences::class, null, null),
        s.get(ProductInfoProvider::class, null, null),
        s.get(KeepAliveTrackingHelper::class, null, null),
        s.get(ScopeOwner::class, null, null),
    )
}
