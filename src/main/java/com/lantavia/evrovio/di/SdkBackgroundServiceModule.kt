package com.lantavia.evrovio.di

import com.lantavia.evrovio.datasource.services.receivers.EvrovioPushNotificationsReceiver
import com.lantavia.evrovio.datasource.services.receivers.EvrovioScheduledNotificationsReceiver
import coordination.DataFlowCoordinator
import app.evrovio.EncryptedPreferences
import app.evrovio.ScanPreferences
import app.evrovio.ScopeOwner
import app.dataflow.DataFlowRouter
import app.dataflow.ServiceLifecycleHandler
import inapp.InAppNotificationsManager
import fennolix.FennoLixService
import app.keepalive.KeepAliveService
import kotlinx.coroutines.Dispatchers
import app.launcher.AppLauncher
import login.ConfigManager
import notifications.EvrovioNotificationsManager
import notifications.NotificationChannelManager
import notifications.NotificationPublisher
import notifications.NotificationScheduler
import notifications.ScanSettings
import app.offline.events.OfflineJsonFilesManager
import app.offline.events.SettingsStore
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import sdk.ContextBackgroundService

/**
 * Every single here is created lazily on first get, so declaration order is irrelevant, and
 * SettingsStore may precede EncryptedPreferences. A dependency cycle only fails when first
 * resolved.
 */
internal val sdkBackgroundServiceModule = module {
    // The service argument is resolved by its parameter type, not by a name.
    single<ServiceLifecycleHandler> { ServiceLifecycleHandler(service = get()) }

    single {
        AppLauncher(
            context = androidApplication(),
        )
    }

    // The dispatcher is fixed here rather than resolved from Koin, so it cannot be swapped through
    // the container.
    single {
        OfflineJsonFilesManager(
            context = androidApplication(),
            dispatcher = Dispatchers.Default,
            subscriber = get<EvrovioNotificationsManager>(),
        )
    }

    single { ScopeOwner() }

    // Resolving the router also builds NotificationScheduler, EvrovioNotificationsManager,
    // ScanSettings and ScanPreferences on first use.
    single {
        DataFlowRouter(
            appLauncher = get<AppLauncher>(),
            offlineJsonFilesManager = get<OfflineJsonFilesManager>(),
            notificationScheduler = get<NotificationScheduler>(),
            scopeOwner = get<ScopeOwner>(),
        )
    }

    single {
        DataFlowCoordinator(
            settingsStore = get<SettingsStore>(),
            router = get<DataFlowRouter>(),
        )
    }

    single { ScanPreferences(context = androidApplication()) }

    single { EvrovioNotificationsManager(context = androidApplication()) }

    single { NotificationChannelManager(context = androidApplication()) }

    single { ScanSettings(preferences = get<ScanPreferences>()) }

    // Shares one ScanSettings instance with NotificationScheduler, so settings changes reach both.
    single {
        NotificationPublisher(
            context = androidApplication(),
            notificationsManager = get<EvrovioNotificationsManager>(),
            scanSettings = get<ScanSettings>(),
        )
    }

    // Both receivers get the same NotificationPublisher singleton.
    single {
        EvrovioPushNotificationsReceiver(
            publisher = get<NotificationPublisher>(),
        )
    }

    single { SettingsStore(preferences = get<EncryptedPreferences>()) }

    single { EncryptedPreferences(context = androidApplication()) }

    single { InAppNotificationsManager(context = androidApplication()) }

    single {
        FennoLixService(
            context = androidApplication(),
        )
    }

    single {
        ContextBackgroundService(
            context = androidApplication(),
        )
    }

    single {
        EvrovioScheduledNotificationsReceiver(
            publisher = get<NotificationPublisher>(),
        )
    }

    single {
        NotificationScheduler(
            context = androidApplication(),
            notificationsManager = get<EvrovioNotificationsManager>(),
            scanSettings = get<ScanSettings>(),
        )
    }

    single {
        KeepAliveService(
            context = androidApplication(),
        )
    }

    single {
        ConfigManager(
            context = androidApplication(),
        )
    }
}
