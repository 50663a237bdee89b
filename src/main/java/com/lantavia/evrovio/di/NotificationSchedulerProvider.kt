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
 * Arguments are positional and must follow the constructor's parameter order. Requesting
 * DataFlowRouter pulls in the coordinator and all five data-flow managers.
 */
internal val NotificationSchedulerProvider: (Scope, ParametersHolder) -> NotificationScheduler = { s, _ ->
    NotificationScheduler(
        s.get(Context::class, null, null),
        s.get(Moshi::class, null, null),
        s.get(EvrovioNotificationsManager::class, null, null),
        s.get(InAppNotificationsManager::class, null, null),
        s.get(DataFlowRouter::class, null, null),
        s.get(SettingsStore::class, null, null),
    )
}
