package com.lantavia.evrovio.di

import android.content.Context
import app.dataflow.DataFlowRouter
import inapp.InAppNotificationsManager
import notifications.EvrovioNotificationsManager
import notifications.NotificationScheduler
import app.offline.events.SettingsStore

/**
 * Arguments are positional and must follow the constructor's parameter order. Requesting
 * DataFlowRouter pulls in the coordinator and all five data-flow managers.
 */
internal val NotificationSchedulerProvider: (py.a_2, my.a_2) -> NotificationScheduler = { s, _ ->
    NotificationScheduler(
        s.e(Context::class, null, null),
        s.e(rn.u_2::class, null, null),
        s.e(EvrovioNotificationsManager::class, null, null),
        s.e(InAppNotificationsManager::class, null, null),
        s.e(DataFlowRouter::class, null, null),
        s.e(SettingsStore::class, null, null),
    )
}
