/*
 * Builds a new EvrovioScheduledNotificationsReceiver on each call with no dependencies, ignoring
 * both the scope and the parameters holder.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.datasource.services.receivers.EvrovioScheduledNotificationsReceiver
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal val EvrovioScheduledNotificationsReceiverProvider: (Scope, ParametersHolder) -> EvrovioScheduledNotificationsReceiver = { _, _ ->
    EvrovioScheduledNotificationsReceiver()
}
