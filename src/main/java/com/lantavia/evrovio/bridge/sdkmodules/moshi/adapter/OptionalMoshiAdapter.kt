package com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter

/**
 * Marks an adapter that a feature adds to the shared Moshi: a JsonAdapter, or a
 * PolymorphicJsonAdapterRegistry.
 */
interface OptionalMoshiAdapter
