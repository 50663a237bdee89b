package com.lantavia.evrovio.di

import android.content.Context
import notifications.NotificationChannelManager

/**
 * Builds a new NotificationChannelManager from a Context; the second argument is unused.
 */
internal val NotificationChannelManagerProvider: (py.a_2, my.a_2) -> NotificationChannelManager = { s, _ ->
    NotificationChannelManager(
        s.e(Context::class, null, null)
    )
}
