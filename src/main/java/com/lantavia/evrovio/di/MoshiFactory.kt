/*
 * Builds the Moshi instance from seven fixed adapters plus every OptionalMoshiAdapter definition
 * found in Koin. Optional entries are sorted by kind. Plain JsonAdapters go straight to the
 * builder. Polymorphic registries are merged into one PolymorphicJsonAdapterFactory per base
 * class, and these factories are added after the loop. KotlinJsonAdapterFactory is appended last,
 * so reflection only serves types that no earlier adapter or factory handles.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.moshi.adapter.BitmapToStringAdapter
import com.lantavia.evrovio.moshi.adapter.DateToLongAdapter
import com.lantavia.evrovio.moshi.adapter.FileToStringAdapter
import com.lantavia.evrovio.moshi.adapter.MoshiGsonObjectAdapter
import com.lantavia.evrovio.moshi.adapter.PushPayloadEventTypeAdapter
import com.lantavia.evrovio.moshi.adapter.PushPayloadNotificationSubTypeAdapter
import com.lantavia.evrovio.moshi.adapter.PushPayloadNotificationTypeAdapter
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MoshiFactory : Function2<Scope, ParametersHolder, Moshi> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): Moshi {
        // Keyed by base class. mutableMapOf keeps insertion order, which fixes the order in which
        // the merged factories reach the builder.
        val polymorphicAdaptersMap = mutableMapOf<Class<Any>, PolymorphicJsonAdapterFactory<Any>>()

        // Includes the EventsToStringAdapterRegistry bound in CommonMoshiModule. Every module
        // contributing adapters must be loaded before Moshi is first resolved.
        val allOptionalSdksModulesAdapters = scopeParam.getAll<OptionalMoshiAdapter>()
        Logger.warn(PluginTag.className, "Koin - Moshi - allOptionalSdksModulesAdapters: $allOptionalSdksModulesAdapters")

        val moshi = Moshi.Builder()
            .add(DateToLongAdapter())
            .add(BitmapToStringAdapter())
            .add(FileToStringAdapter())
            .add(MoshiGsonObjectAdapter())
            .add(PushPayloadEventTypeAdapter())
            .add(PushPayloadNotificationSubTypeAdapter())
            .add(PushPayloadNotificationTypeAdapter())
            .apply {
                allOptionalSdksModulesAdapters.forEach {
                    Logger.warn(PluginTag.className, "Koin - Moshi - found optional adapter: $it")

                    // Checked first, so an object that is both a registry and a JsonAdapter is
                    // treated only as polymorphic.
                    if (it is PolymorphicJsonAdapterRegistry<*>) {
                        Logger.warn(PluginTag.className, "Koin - Moshi - found optional Polymorphic adapter")
                        // Reuse the factory of an earlier module for the same base class, else create a new one
                        val baseClass = it.baseClass as Class<Any>
                        val labelKey = it.labelKey
                        val previousPolymorphicFactoryToRegister = polymorphicAdaptersMap[baseClass] ?: PolymorphicJsonAdapterFactory.of(
                            baseClass, labelKey
                        )

                        // The returned factory replaces the map entry, so subtypes accumulate. For
                        // example, with registries A then B on base Event, A registers on
                        // of(Event, A.labelKey) and B registers on A's result. That leaves one
                        // factory with both subtypes, and B's labelKey is never used.
                        polymorphicAdaptersMap[baseClass] = (it as PolymorphicJsonAdapterRegistry<Any>).register(previousPolymorphicFactoryToRegister)
                        return@forEach
                    }

                    if (it is JsonAdapter<*>) {
                        Logger.warn(PluginTag.className, "Koin - Moshi - adding optional normal adapter to builder")
                        add(it)
                        return@forEach
                    }
                    // Anything of neither kind aborts building Moshi, so resolving it fails.
                    throw IllegalArgumentException("Koin - Moshi Build - Unknown adapter type: $it")
                }

                // Add polymorphic adapter factories to the builder
                polymorphicAdaptersMap.values.forEach {
                    Logger.warn(PluginTag.className, "Koin - Moshi - adding polymorphic adapter factory to builder: $it")
                    // Added after the plain optional adapters, so Moshi consults those before
                    // these factories.
                    add(it)
                }
            }
            .addLast(KotlinJsonAdapterFactory())
            .build()

        return moshi
    }
}
