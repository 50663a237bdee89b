/*
 * Builds a NotificationScheduler from six scope lookups: Context, Moshi, the notifications and
 * in-app managers, the DataFlowRouter and the settings store.
 */
package com.lantavia.evrovio.di

import android.content.Context
import app.dataflow.DataFlowRouter
import inapp.InAppNotificationsManager
import notifications.EvrovioNotificationsManager
import notifications.NotificationScheduler
import app.offline.events.SettingsStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

/**
 * The arguments are positional, so their order must match the constructor's parameters; the
 * trailing comma after the last one has no effect.
 */
internal val NotificationSchedulerProvider: (Scope, ParametersHolder) -> NotificationScheduler = { scope, _ ->
    NotificationScheduler(
        scope.get(Context::class, null, null),
        scope.get(Moshi::class, null, null),
        scope.get(EvrovioNotificationsManager::class, null, null),
        scope.get(InAppNotificationsManager::class, null, null),
        scope.get(DataFlowRouter::class, null, null),
        scope.get(SettingsStore::class, null, null),
    )
}
