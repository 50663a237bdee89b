package com.lantavia.evrovio.di

import com.lantavia.evrovio.datasource.services.receivers.EvrovioScheduledNotificationsReceiver

/**
 * The receiver takes no dependencies, so both arguments are ignored and each call creates one.
 */
internal val EvrovioScheduledNotificationsReceiverProvider: (py.a_2, my.a_2) -> EvrovioScheduledNotificationsReceiver = { _, _ ->
    EvrovioScheduledNotificationsReceiver()
}
