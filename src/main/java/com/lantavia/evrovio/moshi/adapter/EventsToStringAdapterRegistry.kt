/*
 * Teaches a Moshi PolymorphicJsonAdapterFactory five concrete Events subtypes, each keyed by the
 * eventName of a matching event constant. On write the factory emits the label under the
 * "evrovio_event" property ahead of the subtype's own fields. On read it takes that property's
 * value to pick which subtype adapter decodes the object.
 */
package com.lantavia.evrovio.moshi.adapter

import app.evrovio.InAppNotificationEvent
import app.evrovio.PushNotificationEvent
import app.evrovio.SubscriptionEvent
import app.evrovio.ThreatRemovalEvent
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.model.OPAppThreatRemovalEvent
import com.lantavia.evrovio.model.OPEventSubscriptionChanged
import com.lantavia.evrovio.model.in_app_notifications.events.OPInAppNotificationPayloadEvent
import com.lantavia.evrovio.model.push.EvrovioPushNotification
import com.lantavia.evrovio.sdk.cloudcomm.ACCOUNT
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

class EventsToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>, OptionalMoshiAdapter {
    override val baseClass: Class<Events> = Events::class.java
    override val labelKey: String = "evrovio_event"
    /**
     * withSubtype returns a new factory rather than changing the receiver, so only the chained
     * result carries the registrations. A repeated label makes it throw IllegalArgumentException.
     */
    override fun register(factory: PolymorphicJsonAdapterFactory<Events>) =
        factory
            .withSubtype(
                OPEventSubscriptionChanged::class.java,
                SubscriptionEvent.EVT_SUBSCRIPTION_CHANGED.eventName)
            .withSubtype(
                OPAppThreatRemovalEvent::class.java,
                ThreatRemovalEvent.APP_EVT_THREAT_REMOVAL.eventName)
            .withSubtype(
                EvrovioPushNotification::class.java,
                PushNotificationEvent.EVT_PUSH_NOTIFICATION.eventName)
            .withSubtype(
                ACCOUNT.EVT_WRONG_CREDENTIALS::class.java,
                SubscriptionEvent.EVT_WRONG_CREDENTIALS.eventName)
            .withSubtype(
                OPInAppNotificationPayloadEvent::class.java,
                InAppNotificationEvent.APP_EVT_IN_APP_NOTIFICATION_PAYLOAD.eventName)
}
