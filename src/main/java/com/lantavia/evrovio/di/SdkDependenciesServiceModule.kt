/*
 * Exposes the DependenciesService object itself as a Koin singleton for get() lookups.
 */
package com.lantavia.evrovio.di

import dependencies.DependenciesService
import org.koin.dsl.module

internal val sdkDependenciesServiceModule =
    module {
        single { DependenciesService }
    }
