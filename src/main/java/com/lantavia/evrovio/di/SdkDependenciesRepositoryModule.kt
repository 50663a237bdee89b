/*
 * Binds DependenciesRepository to one DependenciesRepositoryImpl, built lazily with the
 * container's DependenciesService.
 */
package com.lantavia.evrovio.di

import org.koin.dsl.module
import repository.DependenciesRepository
import repository.DependenciesRepositoryImpl

internal val sdkDependenciesRepositoryModule = module {
    single<DependenciesRepository> { DependenciesRepositoryImpl(dependenciesService = get()) }
}
