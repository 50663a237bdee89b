package com.lantavia.evrovio.bridge.sdkmodules.notifications

import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.push.EvrovioPushNotification

/**
 * Shows the parental control push notifications and hands on the events they carry.
 */
interface ParentalControlNotificationManager {
    fun isSupportedNotificationManager(): Boolean

    fun handleParentalControlPushNotifications(
        pushNotification: EvrovioPushNotification,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    )
}
