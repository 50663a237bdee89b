/*
 * Registers four Koin singletons in the given module, each built by a factory that returns a
 * Kotlin object. LoginMethodHandlerFactory later resolves LoginHelper and EvroVioManager from
 * these definitions.
 */
package com.lantavia.evrovio.di

import app.auth.login.EvroVioManager
import app.auth.login.KarmaAnalytics
import app.auth.login.LoginHelper
import app.auth.login.ProductInfoProvider
import org.koin.core.module.Module

object CommandsServiceModule : Function1<Module, Unit> {
    override fun invoke(serviceModule: Module) {
        serviceModule.single<ProductInfoProvider>(definition = ProductInfoProviderFactory)
        serviceModule.single<EvroVioManager>(definition = EvroVioManagerFactory)
        serviceModule.single<KarmaAnalytics>(definition = KarmaAnalyticsFactory)
        serviceModule.single<LoginHelper>(definition = LoginHelperFactory)
    }
}
