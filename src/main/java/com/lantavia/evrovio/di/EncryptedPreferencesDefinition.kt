/*
 * Creates EncryptedPreferences, injecting its one dependency resolved by type from Koin.
 */
package com.lantavia.evrovio.di

import app.evrovio.EncryptedPreferences
import org.koin.core.definition.Definition

val EncryptedPreferencesDefinition: Definition<EncryptedPreferences> = {
    EncryptedPreferences(get())
}
