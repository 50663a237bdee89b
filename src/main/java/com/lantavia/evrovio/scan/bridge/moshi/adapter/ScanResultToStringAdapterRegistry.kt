package com.lantavia.evrovio.scan.bridge.moshi.adapter

import antimalware.scan.SCAN
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * The end of a manual scan, with its results, labelled with the class name of its event.
 */
class ScanResultToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>, OptionalMoshiAdapter {

    override val baseClass: Class<Events> = Events::class.java

    override val labelKey: String = "evrovio_event"

    override fun register(factory: PolymorphicJsonAdapterFactory<Events>): PolymorphicJsonAdapterFactory<Events> {
        return factory.withSubtype(SCAN.EVT_ON_SCAN_FINISHED::class.java, SCAN.EVT_ON_SCAN_FINISHED::class.java.simpleName)
    }
}
