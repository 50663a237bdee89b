/*
 * Builds an OfflineJsonFilesManager from the scope's Android Context only;
 * DataFlowCoordinatorProvider asks for this type by class.
 */
package com.lantavia.evrovio.di

import android.content.Context
import app.offline.events.OfflineJsonFilesManager
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal val OfflineJsonFilesManagerProvider: (Scope, ParametersHolder) -> OfflineJsonFilesManager = { scope, _ ->
    OfflineJsonFilesManager(
        scope.get(Context::class, null, null)
    )
}
