package com.lantavia.evrovio.applock.bridge.moshi.adapter

import app.evrovio.AppUnlockEvent
import com.lantavia.applock.sdk.commands.APP_LOCK
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

class AppLockEventsToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>,
    OptionalMoshiAdapter {

    override val baseClass: Class<Events> = Events::class.java

    /**
     * The JSON field whose string value chooses which Events subtype Moshi builds.
     */
    override val labelKey: String = "evrovio_event"

    override fun register(
        factory: PolymorphicJsonAdapterFactory<Events>
    ): PolymorphicJsonAdapterFactory<Events> {
        return factory.withSubtype(
            APP_LOCK.EVT_APP_UNLOCK::class.java,
            AppUnlockEvent.EVT_APP_UNLOCK.eventName
        )
    }
}
