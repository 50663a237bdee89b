/*
 * Builds a ScanPreferences from the scope's Android Context; the parameters holder is ignored.
 */
package com.lantavia.evrovio.di

import android.content.Context
import app.evrovio.ScanPreferences
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal val ScanPreferencesProvider: (Scope, ParametersHolder) -> ScanPreferences = { scope, _ ->
    ScanPreferences(
        scope.get(Context::class, null, null)
    )
}
