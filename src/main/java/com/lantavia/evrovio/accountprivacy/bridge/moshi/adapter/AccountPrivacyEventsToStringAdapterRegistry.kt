/*
 * Registers the account-privacy periodic-check-completed event as a subtype with Moshi's
 * polymorphic Events adapter.
 */
package com.lantavia.evrovio.accountprivacy.bridge.moshi.adapter

import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import app.evrovio.PeriodicCheckEvent
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

class AccountPrivacyEventsToStringAdapterRegistry :
    OptionalMoshiAdapter, PolymorphicJsonAdapterRegistry<Events> {

    override val baseClass: Class<Events> = Events::class.java
    /**
     * JSON objects carry their subtype label under this key.
     */
    override val labelKey: String = "evrovio_event"

    /**
     * Moshi's withSubtype returns a new factory instead of changing the given one. The caller must
     * therefore use the returned factory. The label comes from PeriodicCheckEvent's eventName.
     */
    override fun register(factory: PolymorphicJsonAdapterFactory<Events>): PolymorphicJsonAdapterFactory<Events> = factory
        .withSubtype(
            ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED::class.java,
            PeriodicCheckEvent.EVT_ON_PERIODIC_CHECK_COMPLETED.eventName
        )
}
