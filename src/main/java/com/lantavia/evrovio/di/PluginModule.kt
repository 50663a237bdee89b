/*
 * Koin definitions that bind each feature's bridge interfaces to the matching Fake...Impl classes,
 * one module per feature, plus a module holding the push notification handler and
 * EventHandlersController. Every feature module defines a provider, a repository and an error code
 * resolver; some also add an event handler, a settings service or a data flow manager. The
 * Fake...Impl classes are built with no arguments, so the feature modules depend on nothing else
 * in the container. Four feature event handlers and the push handler are also exposed as
 * EventHandler2, and the controller gathers them with getAll when it is first resolved. Any module
 * that adds an EventHandler2 must be loaded before anything first asks for
 * EventHandlersController, or its handler is left out.
 */
package com.lantavia.evrovio.di

import app.events3.EventHandler2
import app.events3.EventHandlersController
import app.events3.PushNotificationEventHandlerImpl
import app.evrovio.ScopeOwner
import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeAntimalwareDataFlowManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeAppAnomalyDataFlowManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAntiTheftSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAntimalwareSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAppAnomalySettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAppLockSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAntiTheftEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAntimalwareEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAppAnomalyEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAppLockEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAntiTheftErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAntimalwareErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAppAnomalyErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAppLockErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeDigitalIdentityProtectionErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeManagementErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeWebSecurityErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAntiTheftSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAntimalwareSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAppAnomalySdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAppLockSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeDigitalIdentityProtectionSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeManagementSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeWebSecuritySdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAntiTheftRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAntimalwareRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAppAnomalyRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAppLockRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeDigitalIdentityProtectionRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeManagementRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeWebSecurityRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntimalwareSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntiTheftEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntimalwareEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppAnomalyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppLockEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.PushNotificationEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntiTheftErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntimalwareErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppAnomalyErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppLockErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.DigitalIdentityProtectionErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ManagementErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.WebSecurityErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.notifications.ParentalControlNotificationManager
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntiTheftSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntimalwareSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppAnomalySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppLockSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.DigitalIdentityProtectionSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ManagementSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.WebSecuritySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntiTheftRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntimalwareRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppAnomalyRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppLockRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.DigitalIdentityProtectionRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ManagementRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.WebSecurityRepository
import com.squareup.moshi.Moshi
import org.koin.dsl.bind
import org.koin.dsl.module


/**
 * Anti-theft defines five singles: a provider, repository, event handler, error code resolver and
 * settings service, with no data flow manager, unlike the antimalware and app anomaly modules.
 */
val antiTheftFakeSdkBridgeModule = module {

    single<AntiTheftSdkModuleProvider> {
        FakeAntiTheftSdkModuleProviderImpl()
    }
    single<AntiTheftRepository> {
        FakeAntiTheftRepositoryImpl()
    }
    // With bind, a request for AntiTheftEventHandler and a request for EventHandler2 get the same
    // instance, so any state the handler keeps is shared between feature code and
    // EventHandlersController.
    single<AntiTheftEventHandler> {
        FakeAntiTheftEventHandlerImpl()
    } bind EventHandler2::class
    single<AntiTheftErrorCodeResolver> {
        FakeAntiTheftErrorCodeResolverImpl()
    }
    single<AntiTheftSettingsService> {
        FakeAntiTheftSettingsServiceImpl()
    }
}

/**
 * Antimalware and app anomaly each define six singles, adding a data flow manager to the
 * anti-theft set.
 */
val antimalwareFakeSdkBridgeModule = module {

    single<AntimalwareSdkModuleProvider> {
        FakeAntimalwareSdkModuleProviderImpl()
    }
    single<AntimalwareRepository> {
        FakeAntimalwareRepositoryImpl()
    }
    single<AntimalwareEventHandler> {
        FakeAntimalwareEventHandlerImpl()
    } bind EventHandler2::class
    single<AntimalwareErrorCodeResolver> {
        FakeAntimalwareErrorCodeResolverImpl()
    }
    // The data flow manager is not bound to EventHandler2, so EventHandlersController never
    // receives it even though it sits beside the event handler.
    single<AntimalwareDataFlowManager> {
        FakeAntimalwareDataFlowManagerImpl()
    }
    single<AntimalwareSettingsService> {
        FakeAntimalwareSettingsServiceImpl()
    }
}

/**
 * This holds the same six interfaces as the antimalware module, written as one-line definitions;
 * Koin treats them exactly like the block form above.
 */
val appAnomalyFakeSdkBridgeModule = module {
    single<AppAnomalySdkModuleProvider> { FakeAppAnomalySdkModuleProviderImpl() }
    single<AppAnomalyRepository> { FakeAppAnomalyRepositoryImpl() }
    // Dropping this bind would keep AppAnomalyEventHandler injectable under its own type but leave
    // it out of the list EventHandlersController receives.
    single<AppAnomalyEventHandler> { FakeAppAnomalyEventHandlerImpl() } bind EventHandler2::class
    single<AppAnomalyErrorCodeResolver> { FakeAppAnomalyErrorCodeResolverImpl() }
    single<AppAnomalyDataFlowManager> { FakeAppAnomalyDataFlowManagerImpl() }
    single<AppAnomalySettingsService> { FakeAppAnomalySettingsServiceImpl() }
}

/**
 * The event handlers are also exposed as `EventHandler2`, so EventHandlersController gets them.
 */
val appLockFakeSdkBridgeModule = module {
    // App lock has the same five-definition shape as anti-theft, with no data flow manager.
    single<AppLockSdkModuleProvider> { FakeAppLockSdkModuleProviderImpl() }
    single<AppLockRepository> { FakeAppLockRepositoryImpl() }
    // The event handler is also registered under the generic event handler type
    single<AppLockEventHandler> { FakeAppLockEventHandlerImpl() } bind EventHandler2::class
    single<AppLockErrorCodeResolver> { FakeAppLockErrorCodeResolverImpl() }
    single<AppLockSettingsService> { FakeAppLockSettingsServiceImpl() }
}

/**
 * Each single yields one instance per Koin container, built on first request.
 */
internal val digitalIdentityProtectionFakeSdkBridgeModule = module {
    // Digital identity protection, management and web security define only a provider, repository
    // and error code resolver, so none of them adds an EventHandler2 or a settings service.
    single<DigitalIdentityProtectionSdkModuleProvider> {
        FakeDigitalIdentityProtectionSdkModuleProviderImpl()
    }
    single<DigitalIdentityProtectionRepository> {
        FakeDigitalIdentityProtectionRepositoryImpl()
    }
    single<DigitalIdentityProtectionErrorCodeResolver> {
        FakeDigitalIdentityProtectionErrorCodeResolverImpl()
    }
}

/** DI module for evrovio event handlers */
internal val eventHandlersModule = module {
    // Unlike the feature handlers, this handler takes constructor arguments, so Moshi and
    // ParentalControlNotificationManager must be resolvable in the same container, and Koin throws
    // if either is missing. Because the controller's getAll resolves this handler too, a missing
    // Moshi also keeps EventHandlersController from being built.
    single<PushNotificationEventHandler> {
        PushNotificationEventHandlerImpl(
            get<Moshi>(),
            get<ParentalControlNotificationManager>()
        )
    } bind EventHandler2::class

    // The controller receives every registered event handler
    single<EventHandlersController> {
        // getAll returns every definition bound to EventHandler2, so a handler declared without
        // "bind EventHandler2::class" never reaches the controller. The list is read once, when
        // this single is first resolved.
        EventHandlersController(getAll<EventHandler2>(), get<ScopeOwner>())
    }
}

/**
 * Management is internal, like digital identity protection and eventHandlersModule, so only code
 * in the same Kotlin module can add it to a Koin start-up list; the other four feature modules are
 * public.
 */
internal val managementFakeSdkBridgeModule = module {
    single<ManagementSdkModuleProvider> {
        FakeManagementSdkModuleProviderImpl()
    }
    single<ManagementRepository> {
        FakeManagementRepositoryImpl()
    }
    single<ManagementErrorCodeResolver> {
        FakeManagementErrorCodeResolverImpl()
    }
}

/**
 * Replacing any Fake...Impl here changes what every injector of that interface receives; a
 * replacement that needs constructor arguments has to fetch them with get(), as the push handler
 * does.
 */
val webSecurityFakeSdkBridgeModule = module {
    single<WebSecuritySdkModuleProvider> {
        FakeWebSecuritySdkModuleProviderImpl()
    }
    single<WebSecurityRepository> {
        FakeWebSecurityRepositoryImpl()
    }
    // No error code resolver in any of these modules is bound to EventHandler2, so each can be
    // reached only through its own interface type.
    single<WebSecurityErrorCodeResolver> {
        FakeWebSecurityErrorCodeResolverImpl()
    }
}
