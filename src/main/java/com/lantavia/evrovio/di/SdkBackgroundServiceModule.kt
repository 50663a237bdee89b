package com.lantavia.evrovio.di

import com.lantavia.evrovio.datasource.services.receivers.EvrovioPushNotificationsReceiver
import com.lantavia.evrovio.datasource.services.receivers.EvrovioScheduledNotificationsReceiver
import app.coordinator.DataFlowCoordinator
import app.evrovio.EncryptedPreferences
import app.evrovio.ScanPreferences
import app.evrovio.ScopeOwner
import app.dataflow.DataFlowRouter
import app.dataflow.ServiceLifecycleHandler
import inapp.InAppNotificationsManager
import fennolix.FennoLixService
import app.keepalive.KeepAliveService
import app.launcher.AppLauncher
import config.ConfigManager
import notifications.EvrovioNotificationsManager
import notifications.EvrovioPushNotificationsManager
import notifications.NotificationChannelManager
import notifications.NotificationScheduler
import app.offline.events.OfflineJsonFilesManager
import app.offline.events.SettingsStore
import org.koin.dsl.module
import engagement.ContextBackgroundService

/**
 * Every single here is created lazily on first get, so declaration order is irrelevant, and
 * SettingsStore may precede EncryptedPreferences. A dependency cycle only fails when first
 * resolved. Each is built by its definition in this package.
 */
internal val sdkBackgroundServiceModule = module {
    single<ServiceLifecycleHandler>(definition = ServiceLifecycleHandlerDefinition)

    single<AppLauncher>(definition = AppLauncherProvider)

    single<OfflineJsonFilesManager>(definition = OfflineJsonFilesManagerProvider)

    single<ScopeOwner>(definition = ScopeOwnerProvider)

    // Resolving the router also builds the DataFlowCoordinator and the feature data flows.
    single<DataFlowRouter>(definition = DataFlowRouterProvider)

    single<DataFlowCoordinator>(definition = DataFlowCoordinatorProvider)

    single<ScanPreferences>(definition = ScanPreferencesProvider)

    single<EvrovioNotificationsManager>(definition = EvrovioNotificationsManagerProvider)

    single<NotificationChannelManager>(definition = NotificationChannelManagerProvider)

    // The service's push listener and the app's push registration share this one instance.
    single { EvrovioPushNotificationsManager(moshi = get(), dataFlowRouter = get()) }

    single<EvrovioPushNotificationsReceiver>(definition = EvrovioPushNotificationsReceiverDefinition)

    single<SettingsStore>(definition = SettingsStoreDefinition)

    single<EncryptedPreferences>(definition = EncryptedPreferencesDefinition)

    single<InAppNotificationsManager>(definition = InAppNotificationsManagerDefinition)

    single<FennoLixService>(definition = FennoLixServiceProvider)

    single<ContextBackgroundService>(definition = ContextBackgroundServiceProvider)

    single<EvrovioScheduledNotificationsReceiver>(definition = EvrovioScheduledNotificationsReceiverProvider)

    single<NotificationScheduler>(definition = NotificationSchedulerProvider)

    single<KeepAliveService>(definition = KeepAliveServiceProvider)

    single<ConfigManager>(definition = ConfigManagerProvider)
}
