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
internal val KeepAliveServiceProvider: (Scope, ParametersHolder) -> KeepAliveService = { scope, _ ->
    KeepAliveService(
        scope.get(Context::class, null, null),
        scope.get(SettingsStore::class, null, null),
        scope.get(ScanPreferences::class, null, null),
        scope.get(ProductInfoProvider::class, null, null),
        scope.get(KeepAliveTrackingHelper::class, null, null),
        scope.get(ScopeOwner::class, null, null),
    )
}
