/*
 * Creates a SettingsStore, injecting its one dependency resolved by type from Koin.
 */
package com.lantavia.evrovio.di

import app.offline.events.SettingsStore
import org.koin.core.definition.Definition

val SettingsStoreDefinition: Definition<SettingsStore> = {
    SettingsStore(get())
}
