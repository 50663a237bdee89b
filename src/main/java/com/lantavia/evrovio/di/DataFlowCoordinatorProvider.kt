package com.lantavia.evrovio.di

import coordinator.DataFlowCoordinator
import app.evrovio.ScopeOwner
import app.events3.EventHandlersController
import app.offline.events.OfflineJsonFilesManager

/**
 * The last argument is positional after named ones. Kotlin accepts that only while the named
 * arguments stay in their own positions, so reordering them breaks compilation.
 */
internal val DataFlowCoordinatorProvider: (py.a_2, my.a_2) -> DataFlowCoordinator = { s, _ ->
    DataFlowCoordinator(
        scopeOwner = s.e(ScopeOwner::class, null, null),
        offlineJsonFilesManager = s.e(OfflineJsonFilesManager::class, null, null),
        eventHandlerController = s.e(EventHandlersController::class, null, null),
        s.e(rn.u_2::class, null, null)
    )
}
