package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeParentalSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeDigitalIdentityProtectionErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeManagementErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeParentalControlErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.notifications.FakeParentalControlNotificationManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeDigitalIdentityProtectionSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeManagementSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeParentalSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeDigitalIdentityProtectionRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeManagementRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeParentalControlRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ParentalSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.PushNotificationEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.DigitalIdentityProtectionErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ManagementErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ParentalControlErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.notifications.ParentalControlNotificationManager
import com.lantavia.evrovio.bridge.sdkmodules.provider.DigitalIdentityProtectionSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ManagementSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ParentalSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.DigitalIdentityProtectionRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ManagementRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ParentalControlRepository
import events.EventHandler
import app.events3.EventHandlersController
import events.PushNotificationEventHandlerImpl
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * A Module extension lambda rather than a Module, so it only takes effect when applied inside a
 * module builder. Each single yields one instance per Koin container, built on first request.
 */
internal val digitalIdentityProtectionFakeSdkBridgeModule: Module.() -> Unit = {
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
internal val eventHandlersModule: Module.() -> Unit = {
    single<PushNotificationEventHandler> {
        // Needs the ParentalControlNotificationManager declared in parentalFakeSdkBridgeModule, so
        // that block must be applied to the same container or resolving this handler fails.
        PushNotificationEventHandlerImpl(
            get<rn.u_2>(),
            get<ParentalControlNotificationManager>()
        )
    } bind EventHandler::class

    // The controller receives every registered event handler
    single<EventHandlersController> {
        // getAll returns every definition bound to EventHandler, so a handler declared without
        // "bind EventHandler::class" never reaches the controller. The list is read once, when
        // this single is first resolved.
        EventHandlersController(getAll<EventHandler>(), get<jz.a0_2>())
    }
}

/**
 * Same shape as the digital identity block: each interface is bound to its Fake implementation as
 * a lazily built singleton.
 */
internal val managementFakeSdkBridgeModule: Module.() -> Unit = {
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
 * Besides the parental interfaces, this block supplies the notification manager that
 * PushNotificationEventHandlerImpl is constructed with.
 */
internal val parentalFakeSdkBridgeModule: Module.() -> Unit = {
    single<ParentalSdkModuleProvider> {
        FakeParentalSdkModuleProviderImpl()
    }
    single<ParentalControlRepository> {
        FakeParentalControlRepositoryImpl()
    }
    single<ParentalControlNotificationManager> {
        FakeParentalControlNotificationManagerImpl()
    }
    single<ParentalControlErrorCodeResolver> {
        FakeParentalControlErrorCodeResolverImpl()
    }
    single<ParentalSettingsService> {
        FakeParentalSettingsServiceImpl()
    }
}
