/*
 * Creates an InAppNotificationsManager with no constructor arguments and no Koin lookups.
 */
package com.lantavia.evrovio.di

import inapp.InAppNotificationsManager
import org.koin.core.definition.Definition

val InAppNotificationsManagerDefinition: Definition<InAppNotificationsManager> = {
    InAppNotificationsManager()
}
