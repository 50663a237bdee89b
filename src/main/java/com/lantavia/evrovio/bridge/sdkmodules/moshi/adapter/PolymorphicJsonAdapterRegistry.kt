package com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * Adds a feature's subtypes of baseClass to the polymorphic factory shared by all features; the
 * subtype label is read from labelKey.
 */
interface PolymorphicJsonAdapterRegistry<T> {
    val baseClass: Class<T>

    val labelKey: String

    fun register(factory: PolymorphicJsonAdapterFactory<T>): PolymorphicJsonAdapterFactory<T>
}
