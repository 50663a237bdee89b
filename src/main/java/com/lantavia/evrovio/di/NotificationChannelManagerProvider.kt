/*
 * Builds a NotificationChannelManager from the scope's Android Context alone; the parameters
 * holder is ignored on every call.
 */
package com.lantavia.evrovio.di

import android.content.Context
import notifications.NotificationChannelManager
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal val NotificationChannelManagerProvider: (Scope, ParametersHolder) -> NotificationChannelManager = { scope, _ ->
    NotificationChannelManager(
        scope.get(Context::class, null, null)
    )
}
