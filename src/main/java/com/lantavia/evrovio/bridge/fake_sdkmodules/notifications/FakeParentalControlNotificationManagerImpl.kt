package com.lantavia.evrovio.bridge.fake_sdkmodules.notifications

import com.lantavia.evrovio.bridge.sdkmodules.notifications.ParentalControlNotificationManager
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.push.EvrovioPushNotification

/**
 * Stand for parental control when it is not part of this build: it shows no notification.
 */
class FakeParentalControlNotificationManagerImpl : ParentalControlNotificationManager {
    override fun isSupportedNotificationManager(): Boolean = false

    override fun handleParentalControlPushNotifications(
        pushNotification: EvrovioPushNotification,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    ) {}
}
