/*
 * Constructs an EvrovioPushNotificationsReceiver with no arguments, so this definition pulls
 * nothing from the Koin container.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.datasource.services.receivers.EvrovioPushNotificationsReceiver
import org.koin.core.definition.Definition

val EvrovioPushNotificationsReceiverDefinition: Definition<EvrovioPushNotificationsReceiver> = {
    EvrovioPushNotificationsReceiver()
}
