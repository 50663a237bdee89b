/*
 * Builds a DataFlowCoordinator from four lookups in the scope and ignores the parameters holder.
 */
package com.lantavia.evrovio.di

import app.coordinator.DataFlowCoordinator
import app.evrovio.ScopeOwner
import app.events3.EventHandlersController
import app.offline.events.OfflineJsonFilesManager
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.squareup.moshi.Moshi

/**
 * Kotlin allows a positional argument after named ones only if each named one is in its own
 * position, so Moshi must be the constructor's fourth parameter.
 */
internal val DataFlowCoordinatorProvider: (Scope, ParametersHolder) -> DataFlowCoordinator = { scope, _ ->
    DataFlowCoordinator(
        scopeOwner = scope.get(ScopeOwner::class, null, null),
        offlineJsonFilesManager = scope.get(OfflineJsonFilesManager::class, null, null),
        eventHandlerController = scope.get(EventHandlersController::class, null, null),
        scope.get(Moshi::class, null, null)
    )
}
