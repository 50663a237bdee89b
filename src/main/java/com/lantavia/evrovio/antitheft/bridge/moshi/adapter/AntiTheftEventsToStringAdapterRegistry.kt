/*
 * Supplies Moshi polymorphic adapter settings for the Events base class: which JSON key holds the
 * type label and which subtype each label maps to. register adds one subtype and returns the
 * resulting factory, so callers must keep using the returned value.
 */
package com.lantavia.evrovio.antitheft.bridge.moshi.adapter

import com.lantavia.antitheft.sdk.commands.ANTITHEFT
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import app.evrovio.AlarmEvent

internal class AntiTheftEventsToStringAdapterRegistry :
    PolymorphicJsonAdapterRegistry<Events>,
    OptionalMoshiAdapter {

    override val baseClass: Class<Events> = Events::class.java

    /**
     * JSON key whose value is read or written to pick the Events subtype.
     */
    override val labelKey: String = "evrovio_event"

    /**
     * Registers only the alarm-received event, labelled by its eventName under "evrovio_event";
     * other Events subtypes must be registered elsewhere.
     */
    override fun register(factory: PolymorphicJsonAdapterFactory<Events>): PolymorphicJsonAdapterFactory<Events> =
        factory.withSubtype(ANTITHEFT.EVT_ALARM_RECEIVED::class.java, AlarmEvent.EVT_ALARM_RECEIVED.eventName)
}
