package com.lantavia.evrovio.di

import app.evrovio.plugin.ActivityMethodHandler
import app.evrovio.plugin.LegacyMethodHandler
import app.evrovio.plugin.MethodCallHandler
import app.evrovio.plugin.MethodCallResolver
import org.koin.core.module.Module

object CommandsRepositoryModule : Function1<Module, Unit> {
    override fun invoke(repositoryModule: Module) {
        repositoryModule.single<MethodCallHandler>(definition = MethodCallHandlerFactory)
        repositoryModule.single<ActivityMethodHandler>(definition = ActivityMethodHandlerFactory)
        repositoryModule.single<LegacyMethodHandler>(definition = LegacyMethodHandlerFactory)

        // Registered only as MethodCallResolver, so asking for LoginMethodHandler by its own class
        // resolves nothing. Its LoginHelper and EvroVioManager come from CommandsServiceModule.
        repositoryModule.single<MethodCallResolver>(definition = LoginMethodHandlerFactory)
    }
}
