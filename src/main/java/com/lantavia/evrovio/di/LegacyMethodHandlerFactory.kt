/*
 * Builds the LegacyMethodHandler as a KarmaMethodHandler from four dependencies resolved out of
 * the Koin scope: analytics, context, Moshi and the settings store.
 */
package com.lantavia.evrovio.di

import android.content.Context
import app.auth.login.KarmaAnalytics
import app.evrovio.plugin.KarmaMethodHandler
import app.evrovio.plugin.LegacyMethodHandler
import app.offline.events.SettingsStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.squareup.moshi.Moshi

object LegacyMethodHandlerFactory : Function2<Scope, ParametersHolder, LegacyMethodHandler> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): LegacyMethodHandler {
        val karmaAnalytics = scope.get<KarmaAnalytics>()
        val context = scope.get<Context>()
        val moshi: Moshi = scope.get()
        val settingsStore: SettingsStore = scope.get()
        // The arguments are positional and must match KarmaMethodHandler's constructor order. If a
        // definition is missing, the get above throws before this line runs.
        return KarmaMethodHandler(karmaAnalytics, context, moshi, settingsStore)
    }
}
