/*
 * Adds the chat-protection alert event as a subtype to a Moshi polymorphic adapter factory for
 * Events, so that event is written to JSON with its label under the key evrovio_event.
 */
package com.lantavia.evrovio.belbedex.bridge.moshi.adapter

import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import app.evrovio.ChatAlertEvent

internal class BelbeDexEventsToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>, OptionalMoshiAdapter {

    override val baseClass: Class<Events> = Events::class.java
    override val labelKey = "evrovio_event"

    /**
     * This registry adds exactly one subtype, CHAT_PROTECTION.EVT_CHAT_ALERT, and its label is the
     * eventName of ChatAlertEvent.EVT_CHAT_ALERT_CHAT_PROTECTION.
     */
    override fun register(factory: PolymorphicJsonAdapterFactory<Events>) = factory
        .withSubtype(
            CHAT_PROTECTION.EVT_CHAT_ALERT::class.java,
            ChatAlertEvent.EVT_CHAT_ALERT_CHAT_PROTECTION.eventName
        )
}
