/*
 * Koin definition that creates a BackgroundServiceLauncher, resolving its single constructor
 * argument by type.
 */
package com.lantavia.evrovio.di

import app.background.BackgroundServiceLauncher
import org.koin.core.definition.Definition

val BackgroundServiceLauncherDefinition: Definition<BackgroundServiceLauncher> = {
    BackgroundServiceLauncher(
        get()
    )
}
