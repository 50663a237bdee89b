/*
 * Builds the LoginMethodHandler that CommandsRepositoryModule registers as a MethodCallResolver.
 * It pulls five collaborators from the Koin scope and passes them to the constructor in its
 * parameter order.
 */
package com.lantavia.evrovio.di

import app.auth.login.EvroVioManager
import app.auth.login.LoginHelper
import app.evrovio.EncryptedPreferences
import app.evrovio.plugin.LoginMethodHandler
import app.evrovio.plugin.MethodCallResolver
import app.keepalive.KeepAliveService
import app.offline.events.SettingsStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LoginMethodHandlerFactory : Function2<Scope, ParametersHolder, MethodCallResolver> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): MethodCallResolver {
        // Each get throws when its type has no Koin definition, so one missing module stops the
        // handler from being built at all.
        val loginHelper = scopeParam.get<LoginHelper>()
        val evroVioManager = scopeParam.get<EvroVioManager>()
        val encryptedPreferences = scopeParam.get<EncryptedPreferences>()
        val keepAliveService = scopeParam.get<KeepAliveService>()
        val settingsStore = scopeParam.get<SettingsStore>()
        return LoginMethodHandler(
            loginHelper,
            evroVioManager,
            encryptedPreferences,
            keepAliveService,
            settingsStore
        )
    }
}
