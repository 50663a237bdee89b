/*
 * Runs the SDK's long-lived Android service: it builds a Koin container of SDK modules, optionally
 * promotes itself to a foreground service with a permanent notification, registers the push and
 * scheduled-notification receivers, and syncs state with a Flutter engine looked up in
 * FlutterEngineCache. onStartCommand routes every request by intent action. An app-start action is
 * rewritten to the boot action when the intent was redelivered or no engine is cached. Both start
 * paths share the initialized and initializing flags, so dependency setup runs once and a second
 * start during setup returns early. Engine shutdown listeners clear the engine references, and
 * onDestroy removes those listeners, unregisters receivers, stops Koin and resets the flags.
 */
package com.lantavia.evrovio.background_service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lantavia.evrovio.datasource.services.receivers.EvrovioPushNotificationsReceiver
import com.lantavia.evrovio.datasource.services.receivers.EvrovioScheduledNotificationsReceiver
import com.lantavia.evrovio.di.*
import com.lantavia.evrovio.model.method.commands.EngineCommStateSyncMethods
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import config.ConfigManager
import app.dataflow.ServiceLifecycleHandler
import engagement.ContextBackgroundService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import java.util.concurrent.atomic.AtomicBoolean
import app.keepalive.KeepAliveService
import app.launcher.AppLauncher
import notifications.EvrovioNotificationsManager
import notifications.EvrovioPushNotificationsManager
import notifications.NotificationScheduler
import app.offline.events.ActivityTracker
import app.offline.events.SettingsStore

/**
 * The service holds every collaborator in a nullable field that stays null until initDependencies
 * fills it, so each use goes through a safe call and does nothing before setup.
 */
@Suppress("ConvertToStringTemplate")
internal class EvrovioSdkBackgroundService : Service(), KoinComponent {

    /**
     * Launches the coroutines used for boot-time initialization and notification rescheduling;
     * while it is null, those launches are skipped without any error.
     */
    private var scopeOwner: ScopeOwner? = null

    /**
     * Set only by cacheFlutterEngine from the cache key
     * "evrovio_background_isolate_flutter_engine". Set back to null by both shutdown listeners and
     * by stopService, so later engine work sees no engine.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Created only on the app-start path when an engine is cached;
     * sendServiceEngineCommReadyForInit does nothing while it is null, and the cache shutdown
     * listener clears it.
     */
    private var methodChannel: MethodChannel? = null
    /**
     * Supplies the push receiver configuration read from the start intent, and is also handed to
     * the push receiver when it registers.
     */
    private var falxScanner: EvrovioPushNotificationsManager? = null
    /**
     * Gets the attach, detach and activity-result callbacks and resets the antimalware shared
     * preferences on init and destroy.
     */
    private var serviceLifecycleHandler: ServiceLifecycleHandler? = null
    /**
     * Used only on the boot path, to recover the stored start intent and to clear, fetch and
     * refresh launcher data.
     */
    private var appLauncher: AppLauncher? = null
    /**
     * Persists the activity class and the intent configuration, and holds the scheduled
     * notification hashes that are replayed after a restart.
     */
    private var settingsStore: SettingsStore? = null
    private var notificationsManager: EvrovioNotificationsManager? = null
    private var notificationScheduler: NotificationScheduler? = null
    private var contextBackgroundService: ContextBackgroundService? = null
    private var pushReceiver: EvrovioPushNotificationsReceiver? = null
    private var scheduledReceiver: EvrovioScheduledNotificationsReceiver? = null

    /**
     * Runs the keep-alive ping and its schedule after a boot-path initialization.
     */
    private var keepAliveService: KeepAliveService? = null
    /**
     * Handles the app-update case when the start intent carries the package-replaced system
     * action.
     */
    private var configManager: ConfigManager? = null

    /**
     * The intent from the most recent app start. iniServiceEngineComm does nothing while it is
     * null, and the boot path never sets it (see the local variable there).
     */
    private var lastServiceStartIntent: Intent? = null

    /**
     * Kept so the previous listener can be removed before a new one is added, which stops repeated
     * starts from stacking listeners on the same engine, and so onDestroy can remove it.
     */
    private var engineCacheShutdownListener: EngineShutdownListener? = null
    /**
     * Same role as the cache listener, but registered when engine communication is resumed; it
     * also detaches the lifecycle handler on shutdown.
     */
    private var engineResumeShutdownListener: EngineShutdownListener? = null

    /**
     * Becomes true only at the end of initService. Once set, later start actions skip setup and
     * only signal readiness to the engine.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * Claimed with getAndSet(true) by whichever start request comes first; any start arriving
     * while it is still true returns early with START_REDELIVER_INTENT. Every exit path of setup
     * clears it.
     */
    private val initializing: AtomicBoolean = AtomicBoolean(false)
    /**
     * Tells whether startForeground was already called. It picks between starting the foreground
     * and only refreshing the notification, and it keeps detachFromForeground from stopping a
     * foreground that never started.
     */
    private val foregroundStarted: AtomicBoolean = AtomicBoolean(false)


    /** Detaches the service from the foreground and removes its notification. */
    private fun detachFromForeground() {
        // Without this check, stopForeground would run on a service that never entered the
        // foreground state.
        if (foregroundStarted.get()) {
            Logger.debug(PluginTag.className, "detachFromForeground - detaching service from foreground mode")

            // STOP_FOREGROUND_REMOVE also removes the ongoing notification, so the flag below is
            // cleared to match.
            stopForeground(STOP_FOREGROUND_REMOVE)
            foregroundStarted.set(false)

            Logger.debug(PluginTag.className, "detachFromForeground - detaching service from foreground mode - DONE")
        } else {
            Logger.debug(PluginTag.className, "detachFromForeground - skip - service was not in foreground mode")
        }

    }

    /**
     * Koin's global context can be started only once until stopKoin is called. That is why callers
     * reach this only while neither init flag is set, and why onDestroy stops Koin.
     */
    private fun initKoin(context: Context) {
        Logger.warn(
            PluginTag.className + " initKoin",
            "initKoin"
        )

        // The fixed shared and fake bridge modules come first in the list. Each feature's internal
        // and overwrite module list is appended after them, so those lists are passed to Koin
        // later in order.
        val pluginMainKoinModules = mutableListOf(
            commonMoshiModule,
            commandsServiceModule,
            trackingServiceModule,
            sdkBackgroundServiceModule,
            sdkDependenciesServiceModule,
            sdkDependenciesRepositoryModule,
            commandsRepositoryModule,
            eventHandlersModule,

            accountPrivacyFakeSdkBridgeModule,
            antiTheftFakeSdkBridgeModule,
            appAnomalyFakeSdkBridgeModule,
            vpnFakeSdkBridgeModule,
            appLockFakeSdkBridgeModule,
            antimalwareFakeSdkBridgeModule,
            zenlaVexFakeSdkBridgeModule,
            parentalFakeSdkBridgeModule,
            belbeDexFakeSdkBridgeModule,
            fentaRelFakeSdkBridgeModule,
            valdeNorFakeSdkBridgeModule,
            digitalIdentityProtectionFakeSdkBridgeModule,
            webSecurityFakeSdkBridgeModule,
            managementFakeSdkBridgeModule,
        )
        // Each addAll appends a whole list of modules for one feature, in the order written here.
        pluginMainKoinModules.addAll(accountPrivacySdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(antiTheftSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(appAnomalySdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(appLockSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(valdeNorSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(belbeDexSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(dipSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(soldenoSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(zenlaVexSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(antimalwareSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(vpnSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(fentaRelSdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(webSecuritySdkInternalAndOverwriteKoinModules)
        pluginMainKoinModules.addAll(managementSdkInternalAndOverwriteKoinModules)

        // start Koin context
        startKoin {
            // add the android context so it can be injected
            androidContext(context)

            // The complete list is registered in one call. A failure while building the container
            // propagates to the caller's try block, which stops the service.
            modules(pluginMainKoinModules)
        }

        Logger.warn(
            PluginTag.className + " initKoin",
            "Init Koin Successful"
        )
    }

    /**
     * Runs on every app-start request, even before setup. It records the intent for later engine
     * sync, re-reads the cached engine, and creates the method channel only when an engine is
     * found.
     */
    private fun initServiceOnlineStateSyncMethodChannel(intent: Intent) {
        lastServiceStartIntent = intent

        // Reads the cache again on every call, so an engine that was replaced since the last start
        // is picked up and gets a fresh shutdown listener.
        cacheFlutterEngine()

        Logger.warn(
            PluginTag.className,
            "try initServiceOnlineStateSyncMethodChannel for flutter engine: $flutterEngine"
        )

        // if flutter engine is accessible
        flutterEngine?.let {

            // init method channel
            methodChannel =
                MethodChannel(it.dartExecutor.binaryMessenger, "evrovio_service_online_state_sync")
            Logger.warn(
                PluginTag.className,
                "initServiceOnlineStateSyncMethodChannel method channel created"
            )
        }
    }


    /**
     * Replays the stored scheduled notification hashes into the background context service so
     * offline engagement notifications are scheduled again.
     */
    private fun tryHandleOfflineEngagementNotificationsReschedule() {
        try {
            Logger.debug(
                PluginTag.className,
                "tryHandleOfflineEngagementNotificationsReschedule - ATTEMPTING"
            )

            // The try block covers only the launch call. The work inside the coroutine runs later
            // on Dispatchers.Default, and it is skipped when the store holds no hashes.
            if (scopeOwner != null) {
                scopeOwner!!.launch(
                    Dispatchers.Default, block = {
                        settingsStore?.getScheduledNotifications()?.let { notificationHashes ->
                            Logger.debug(
                                PluginTag.className,
                                "tryHandleOfflineEngagementNotificationsReschedule - TRIGGERED"
                            )
                            // Receives the hashes exactly as the settings store returned them.
                            contextBackgroundService?.rescheduleNotifications(notificationHashes)
                        }
                    })
            }
        } catch (ex: Exception) {
            Logger.verbose(
                PluginTag.className,
                "tryHandleOfflineEngagementNotificationsReschedule error: $ex"
            )
        }
    }

    /**
     * Runs app-update handling only when the start intent says the app package was replaced.
     */
    @SuppressLint("MissingPermission")
    private fun tryHandleNotificationsOnAppUpdate(intent: Intent, context: Context) {
        try {
            Logger.debug(
                PluginTag.className,
                "tryHandleNotificationsOnAppUpdate - ATTEMPTING"
            )
            // The marker is read from the intent extras under "ROOT_SYSTEM_ACTION" and not from
            // intent.action, because the action string is used for routing the service.
            val rootSystemAction = intent.extras?.getString("ROOT_SYSTEM_ACTION")

            // Example: an intent carrying ROOT_SYSTEM_ACTION = ACTION_MY_PACKAGE_REPLACED reaches
            // the config manager, while a missing extra gives null and nothing happens.
            if (rootSystemAction == Intent.ACTION_MY_PACKAGE_REPLACED) {
                Logger.debug(
                    PluginTag.className,
                    "tryHandleNotificationsOnAppUpdate - TRIGGERED"
                )

                // Gets the application context so the update handling does not depend on the
                // service instance.
                configManager?.handleAppUpdate(context)
            }
        } catch (ex: Exception) {
            Logger.verbose(
                PluginTag.className,
                "tryHandleNotificationsOnAppUpdate error: $ex"
            )
        }
    }

    /**
     * Common setup for both start paths. It runs after initDependencies because it uses the
     * injected fields. It sets up offline mode when needed, applies the foreground state, marks
     * the service initialized, then registers the receivers.
     */
    private fun initService(intent: Intent, isStartedByApp: Boolean) {
        Logger.debug(
            PluginTag.className,
            "initService - Initialize Evrovio SDK service - isStartedByApp: $isStartedByApp"
        )

        // Antimalware shared preferences are reset at the start of every initialization and again
        // in onDestroy.
        serviceLifecycleHandler?.resetAllAntimalwareSharedPrefs()

        // offline mode: not started by the app or no engine available
        if (!isStartedByApp || flutterEngine == null) {

            // The boot path always passes false, so this branch always runs there. The app path
            // reaches it only when no cached engine was found while the method channel was being
            // set up.
            Logger.debug(
                PluginTag.className,
                "Service not started by App Start - Init Service Controller for Offline Mode"
            )

            // set out of app state
            ActivityTracker.activity = null

            // remove service engine callbacks from listeners
            serviceLifecycleHandler?.onDetachedFromService()
        }

        // Runs before the initialized flag is set, so a failure here leaves the service
        // uninitialized and lets the caller's catch stop it.
        tryStartAsForegroundServiceOrUpdatePermanentNotification(intent)

        // set service initialized
        initialized.set(true)


        // The push receiver is registered only if it is not already registered and a configuration
        // can be built from the intent; a null configuration leaves it unregistered.
        pushReceiver?.let { receiver ->
            if (!receiver.isRegistered()) { // register if not yet active
                val pushConfig = falxScanner?.getPushReceiverConfig(intent)
                if (pushConfig != null) {
                    receiver.register(applicationContext, pushConfig, falxScanner)
                }
            }
        }

        // The scheduled receiver needs no configuration and is registered whenever it is not
        // already active.
        scheduledReceiver?.let { receiver ->
            if (!receiver.isRegistered()) { //make sure is active to receive scheduled notifications
                receiver.register(applicationContext, notificationScheduler)
            }
        }

        Logger.debug(
            PluginTag.className,
            "initService - Initialize Evrovio SDK service - DONE"
        )

    }

    /**
     * Only the boot path calls this. A true flag forces the ping and event rescheduling, and it is
     * true only when an app-start intent was rewritten to the boot action.
     */
    private fun tryCallKeepAlivePingAndRescheduleOnServiceRestore(
        isFromUserOrOsServiceRestart: Boolean
    ) {
        try {
            Logger.debug(
                PluginTag.className,
                "tryCallKeepAlivePingAndRescheduleOnServiceRestore isFromUserOrOsServiceRestart: $isFromUserOrOsServiceRestart"
            )

            // The same flag is passed to both parameters, so forcing and the restart marker always
            // agree.
            keepAliveService?.tryStartInitialPingCallWithSchedule(
                shouldForcePingCallAndRescheduleForEvents = isFromUserOrOsServiceRestart,
                isFromUserOrOsServiceRestart = isFromUserOrOsServiceRestart
            )
        } catch (ex: Exception) {
            Logger.verbose(
                PluginTag.className,
                "tryCallKeepAlivePingAndRescheduleOnServiceRestore error: $ex"
            )
        }
    }

    /**
     * Runs just before the ready signal is sent to the engine. It persists the latest app-start
     * configuration, resumes engine communication when Dart is executing, and reapplies the
     * foreground or notification state.
     */
    private fun iniServiceEngineComm() {

        Logger.warn(
            PluginTag.className,
            "iniServiceEngineComm - for lastAppServiceStartIntent: $lastServiceStartIntent"
        )

        // On the boot path, the field is null unless an earlier app start in this service instance
        // set it, so that path skips all of this.
        if (lastServiceStartIntent != null) {
            // update service activity class & offlineMode sync settings
            settingsStore?.serviceActivityClass = ActivityTracker.activityClass
            // Saving the intent config here keeps stored settings in line with the latest app
            // start, which a later offline restart relies on.
            settingsStore?.saveIntentConfig(lastServiceStartIntent!!)

            // resume engine comm if valid
            val executor = flutterEngine?.dartExecutor
            // Engine communication is resumed only when the engine is there and executing Dart.
            // Otherwise the attempt is only logged and the notification update below still runs.
            if (executor != null && executor.isExecutingDart) {
                // Attaches the lifecycle handler to the engine and installs the resume shutdown
                // listener.
                resumeForegroundFlutterEngineCommunication()
            } else {
                Logger.verbose(
                    PluginTag.className,
                    "iniServiceEngineComm - Service Engine Comm - FAILED - for engine: $flutterEngine with isExecutingDart: ${flutterEngine?.dartExecutor?.isExecutingDart}"
                )
            }

            // update services status for foreground / background mode in notification
            Logger.debug(
                PluginTag.className,
                "iniServiceEngineComm - Update service foreground state by isStartedAsForegroundService $foregroundStarted"
            )

            // Reuses the stored intent, so notification settings carried by the last app start are
            // applied again. A service that is already in the foreground only gets its
            // notification refreshed.
            tryStartAsForegroundServiceOrUpdatePermanentNotification(lastServiceStartIntent!!)
        }
    }

    /** Starts the service as foreground if notifications are enabled. Updates the permanent notification if the service is already in foreground mode.*/
    private fun tryStartAsForegroundServiceOrUpdatePermanentNotification(
        intent: Intent
    ) {
        // Notification settings from the intent are applied first, so the permanent notification
        // built afterwards already reflects them.
        Logger.debug(
            PluginTag.className,
            "tryStartAsForegroundServiceOrUpdatePermanentNotification "
        )

        // update permanent notification settings if provided in intent
        notificationsManager?.updateNotificationSettings(intent)

        // resolve notifications global state
        val permanentNotificationSettings = notificationsManager?.getPermanentNotificationSettings();
        // Built on every call, even when it is then used only to update an existing notification.
        val permanentNotification =
            notificationsManager?.createPermanentNotification(context = applicationContext)
        // Comparing with true turns a null manager or null result into false.
        val areNotificationsEnabled = notificationsManager?.areNotificationsEnabled() == true



        Logger.debug(
            PluginTag.className,
            "tryStartAsForegroundServiceOrUpdatePermanentNotification - areNotificationsEnabled: $areNotificationsEnabled"
        )
        Logger.debug(
            PluginTag.className,
            "tryStartAsForegroundServiceOrUpdatePermanentNotification - permanentNotification: $permanentNotification"
        )
        Logger.debug(
            PluginTag.className,
            "tryStartAsForegroundServiceOrUpdatePermanentNotification - permanentServiceNotificationSettings: $permanentNotificationSettings"
        )


        // All three must hold. If notifications are disabled or either value is null, the service
        // keeps its current foreground state and nothing is shown or updated.
        if (areNotificationsEnabled && permanentNotification != null && permanentNotificationSettings != null) {
            // startForeground runs once per service lifetime, until detachFromForeground or
            // onDestroy clears the flag. Later calls only refresh the notification.
            if (!foregroundStarted.get()) {
                Logger.warn(
                    PluginTag.className, "tryStartAsForegroundService - " +
                            "Starting as foreground service"
                )


                // start service as foreground and show notification
                startForeground(
                    permanentNotificationSettings.id,
                    permanentNotification
                )

                // set service as foreground to not run again if already set
                foregroundStarted.set(true)

                Logger.warn(
                    PluginTag.className,
                    "tryStartAsForegroundService - DONE - for activity: ${ActivityTracker.activity}"
                )
            } else { // update permanent notification
                Logger.warn(
                    PluginTag.className,
                    "Foreground service already started - updating Permanent Notification"
                )
                // The existing notification is updated under the same settings id that
                // startForeground used, so it replaces the shown notification rather than adding
                // another.
                notificationsManager?.updatePermanentNotification(
                    applicationContext,
                    permanentNotification,
                    permanentNotificationSettings.id
                )
            }
        }
    }

    /**
     * Replaces the engine reference with whatever the cache currently holds under the fixed key,
     * and may set it to null. It then re-arms a single shutdown listener on the found engine.
     */
    private fun cacheFlutterEngine() {
        // get access to flutter engine cached
        flutterEngine = FlutterEngineCache.getInstance()
            .get("evrovio_background_isolate_flutter_engine")

        // Only a found engine gets a listener; otherwise the field is now null and the miss is
        // logged.
        flutterEngine?.let { engine ->
            Logger.debug(
                PluginTag.className,
                "Found cached FlutterEngine by ID: evrovio_background_isolate_flutter_engine, engine: $engine"
            )

            // clear references when the engine shuts down
            engineCacheShutdownListener?.let { engine.removeEngineLifecycleListener(it) }
            // On shutdown the listener clears the out-of-app activity, the method channel and the
            // engine reference, so later calls see no engine instead of a destroyed one.
            engine.addEngineLifecycleListener(
                EngineShutdownListener {
                    Logger.debug(
                        PluginTag.className,
                        "FlutterEngine for engine comm sync - has shutdown"
                    )

                    //reset app state for service mode and flutter engine ref
                    ActivityTracker.activity = null
                    methodChannel = null
                    flutterEngine = null
                }.also { engineCacheShutdownListener = it })

        } ?: run {
            Logger.debug(
                PluginTag.className,
                "Failed to get cached FlutterEngine by ID: evrovio_background_isolate_flutter_engine"
            )
        }
    }


    /**
     * Must run first on both start paths. Koin is started, then every collaborator is resolved
     * eagerly. A missing definition throws, and the caller catches it and stops the service.
     */
    private fun initDependencies() {
        //set di
        initKoin(applicationContext)

        //koin component
        val scope = getKoin()

        // Resolved with no qualifier and no parameters, which is the same form every lookup below
        // uses.
        scopeOwner = scope.get(ScopeOwner::class, null, null)

        serviceLifecycleHandler = scope.get(ServiceLifecycleHandler::class, null, null)


        appLauncher = scope.get(AppLauncher::class, null, null)

        settingsStore = scope.get(SettingsStore::class, null, null)

        //evrovio
        notificationsManager = scope.get(EvrovioNotificationsManager::class, null, null)

        // Resolved before the push receiver so both are ready when initService registers the
        // receiver with this manager.
        falxScanner = scope.get(EvrovioPushNotificationsManager::class, null, null)


        pushReceiver = scope.get(EvrovioPushNotificationsReceiver::class, null, null)


        contextBackgroundService = scope.get(ContextBackgroundService::class, null, null)

        notificationScheduler = scope.get(NotificationScheduler::class, null, null)

        // The scheduled receiver is later registered with the notification scheduler resolved just
        // above it.
        scheduledReceiver = scope.get(EvrovioScheduledNotificationsReceiver::class, null, null)

        // keepalive
        keepAliveService = scope.get(KeepAliveService::class, null, null)

        // Resolved last; it is used only for app-update handling on the boot path.
        configManager = scope.get(ConfigManager::class, null, null)

    }

    /**
     * Does nothing without a method channel, which only the app-start path creates. Otherwise it
     * syncs the service with the engine and tells Dart that communication may begin.
     */
    private fun sendServiceEngineCommReadyForInit() {
        methodChannel?.let {

            // Runs before the invoke, so Dart is notified only after the engine is attached and
            // the notification state is updated.
            iniServiceEngineComm()

            try {
                Logger.warn(
                    PluginTag.className,
                    "sendServiceEngineCommReadyForInit - call flutter method - service engine comm ready for init"
                )
                // Sent with null arguments and no result callback. Only an exception thrown by the
                // call itself is caught and logged.
                it.invokeMethod(
                    EngineCommStateSyncMethods.SERVICE_READY_FOR_ENGINE_COMM.methodName,
                    null
                )
            } catch (e: Exception) {
                Logger.warn(
                    PluginTag.className,
                    "onServiceEngineCommReadyForInit - FAILED to call flutter method - for service online state sync ready for init: $e"
                )
            }
        }
    }

    /**
     * Attaches the service to the current engine and registers the resume shutdown listener,
     * replacing any earlier one.
     */
    private fun resumeForegroundFlutterEngineCommunication() {

        Logger.debug(
            PluginTag.className,
            "resumeForegroundFlutterEngineCommunication- START"
        )

        flutterEngine?.let { engine ->
            // attach the service to the engine
            serviceLifecycleHandler?.onAttachedToService(applicationContext, engine)

            // listen for flutterEngine disposal
            engineResumeShutdownListener?.let { engine.removeEngineLifecycleListener(it) }
            // On shutdown this detaches the handler, clears the activity and drops the engine
            // reference. It leaves the method channel alone; the cache listener clears that.
            engine.addEngineLifecycleListener(
                EngineShutdownListener {
                    Logger.debug(
                        PluginTag.className,
                        "FlutterEngine has shutdown after resume"
                    )

                    // notify embedded plugin - flow event pipe will be closed
                    serviceLifecycleHandler?.onDetachedFromService()

                    // set out of app state
                    ActivityTracker.activity = null

                    // clear engine reference
                    flutterEngine = null
                }.also { engineResumeShutdownListener = it })

            Logger.debug(
                PluginTag.className,
                "resumeForegroundFlutterEngineCommunication - DONE"
            )
        } ?: run {
            Logger.debug(
                PluginTag.className,
                "resumeForegroundFlutterEngineCommunication - FAILED - Could not resume service engine comm, engine is NULL"
            )
        }
    }

    /**
     * Used for the stop action and for failed initialization. It leaves the foreground, requests a
     * stop, and drops the engine reference; the fuller cleanup happens in onDestroy.
     */
    private fun stopService() {
        Logger.debug(
            PluginTag.className,
            "onStartCommand - stopService"
        )
        //detach service - remove service notification
        detachFromForeground()

        // stops the service
        stopSelf()
        // Cleared right away so any code that runs before onDestroy does not use the engine.
        flutterEngine = null

        Logger.debug(
            PluginTag.className,
            "onStartCommand - stopService - DONE"
        )
    }

    /**
     * Binding is not supported. Clients talk to the service only through start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // onDestroy is called when service is killed
    override fun onDestroy() {
        Logger.debug(
            PluginTag.className,
            "onDestroy - service"
        )

        // make sure to unregister instance reference from activity listener
        serviceLifecycleHandler?.onDetachedFromActivity()
        // Both detach callbacks run even if the service never attached to an engine.
        serviceLifecycleHandler?.onDetachedFromService()
        serviceLifecycleHandler?.resetAllAntimalwareSharedPrefs();

        // Both receivers are unregistered on every destroy, including when initialization failed
        // partway.
        pushReceiver?.unregister(applicationContext)
        scheduledReceiver?.unregister(applicationContext)

        // The engine is looked up in the cache again because the field may already be null after
        // stopService or a shutdown, yet the listeners can still be registered on the cached
        // engine.
        FlutterEngineCache.getInstance().get("evrovio_background_isolate_flutter_engine")?.let { engine ->
            engineCacheShutdownListener?.let { engine.removeEngineLifecycleListener(it) }
            engineResumeShutdownListener?.let { engine.removeEngineLifecycleListener(it) }
        }
        engineCacheShutdownListener = null
        engineResumeShutdownListener = null

        // stop Koin context
        stopKoin()

        Logger.debug(
            PluginTag.className,
            "onDestroy - service Koin is stopped."
        )

        // Clean up service state flags
        initialized.set(false)
        // Resetting all three flags lets a later service instance or start run full initialization
        // again, including startKoin.
        initializing.set(false)
        foregroundStarted.set(false)

        // Runs after the SDK teardown, so the superclass is called last.
        super.onDestroy()

        Logger.debug(
            PluginTag.className,
            "onDestroy - service - DONE"
        )
    }

    /**
     * The intent action tells the service what the Evrovio SDK should do, available actions:
     *
     * 1. ACTION_START_EVROVIO_SERVICE -> service started when app is in foreground, and it will receive params
     * 2. ACTION_START_EVROVIO_SERVICE_ON_BOOT_COMPLETED -> service started when app is not in foreground (offline mode)
     * 3. ACTION_DETACH_EVROVIO_SERVICE_FROM_FOREGROUND -> detaches the service from foreground mode
     * 4. ACTION_STOP_EVROVIO_SERVICE -> service stopped from app
     * 5. ACTION_ACTIVITY_RESULT_EVROVIO_SERVICE -> receives an activity result and forwards it
     * */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Kept as a var because an app-start action may be rewritten to the boot action below.
        var action = intent?.action

        Logger.debug(
            PluginTag.className,
            "onStartCommand - for action: $action"
        )



        /**
         * Check if intent was redelivered or no engine is running.
         * In that case an app start intent is handled as a boot start (offline mode init).
         * */
        val isIntentRedelivered = flags and START_FLAG_REDELIVERY == START_FLAG_REDELIVERY
        // Only whether an engine is cached matters here; the engine itself is fetched later by
        // cacheFlutterEngine.
        val isIsolateEngineRunning = FlutterEngineCache.getInstance()
            .get("evrovio_background_isolate_flutter_engine") != null

        Logger.debug(
            PluginTag.className,
            "onStartCommand - isIntentRedelivered: $isIntentRedelivered and hasActiveEngine: $isIsolateEngineRunning"
        )

        // Example: flags = 3 gives 3 and 1 = 1, so the intent counts as redelivered and an
        // app-start becomes a boot start with this flag true. A boot intent delivered directly
        // keeps the flag false.
        var isFromUserOrOsServiceRestart = false
        // An app-start intent is handled as a boot start when the system redelivered it or when no
        // engine is cached under "evrovio_background_isolate_flutter_engine". In that case the flag
        // is set, so the keep-alive ping is later forced.
        if ((isIntentRedelivered || !isIsolateEngineRunning) && intent != null && action == "ACTION_START_EVROVIO_SERVICE") {
            Logger.debug(
                PluginTag.className,
                "onStartCommand - Intent Redelivered with App start intent action, overwrite with Boot action for offline mode init"
            )
            action = "ACTION_START_EVROVIO_SERVICE_ON_BOOT_COMPLETED"
            isFromUserOrOsServiceRestart = true
        }


        // A null intent, a null action or an empty action does nothing and asks the system to
        // redeliver the intent.
        if (intent == null || action == null || action.isEmpty()) {
            Logger.debug(PluginTag.className, "onStartCommand - With invalid action")
            return START_REDELIVER_INTENT
        }

        // Each branch handles one action. Apart from the early returns, every branch ends at the
        // same START_REDELIVER_INTENT.
        when (action) {
            "ACTION_START_EVROVIO_SERVICE_ON_BOOT_COMPLETED" -> {
                // Full setup runs only once; an initialized service just signals readiness again.
                if (!initialized.get()) {
                    // getAndSet both checks and claims the flag in one step. If it was already
                    // true, another start is setting up, and this request returns without doing
                    // work.
                    if (initializing.getAndSet(true)) {
                        return START_REDELIVER_INTENT
                    }

                    Logger.debug(
                        PluginTag.className,
                        "onStartCommand - Service init from boot PROGRESS - START"
                    )

                    //load koin
                    try {

                        //init koin
                        initDependencies()


                        // This local variable shadows the field of the same name, so the boot path
                        // never writes the field that iniServiceEngineComm reads.
                        val lastServiceStartIntent = appLauncher?.getIntent()

                        //ensure launch intent is loaded
                        appLauncher?.ensureLoaded()


                        // The rest of boot setup runs on the main dispatcher. initializing stays
                        // true until that coroutine clears it, so starts that arrive meanwhile
                        // return early.
                        if (lastServiceStartIntent != null) {
                            scopeOwner?.let { owner ->
                                owner.launch(
                                    Dispatchers.Main, block = {

                                        // clear data before init
                                        appLauncher?.clearData()

                                        //initService
                                        initService(lastServiceStartIntent, false)

                                        //refresh status
                                        appLauncher?.fetchStatus()
                                        appLauncher?.refresh()

                                        //finish init process
                                        initializing.set(false)

                                        //notify dependency that sdk is ready to listen
                                        sendServiceEngineCommReadyForInit()

                                        //trigger notifications on app update
                                        tryHandleNotificationsOnAppUpdate(intent, applicationContext)

                                        //scheduler
                                        tryHandleOfflineEngagementNotificationsReschedule()
                                        tryCallKeepAlivePingAndRescheduleOnServiceRestore(
                                            isFromUserOrOsServiceRestart
                                        )

                                        Logger.debug(
                                            PluginTag.className,
                                            "onStartCommand - Service init from boot PROGRESS - END"
                                        )
                                    })
                            }
                        } else {

                            // finish init process
                            initializing.set(false)

                            // With no stored start intent there is nothing to restore. App-update
                            // handling is still attempted, and then the service stops in finally,
                            // whether or not that handling threw.
                            Logger.verbose(
                                PluginTag.className,
                                "onStartCommand - Unknown Last Service Start Intent Params - STOP SERVICE"
                            )

                            //try trigger notifications rescheduling if any
                            try {
                                // Passes the current start intent, which carries the system action
                                // marker, rather than a stored one.
                                tryHandleNotificationsOnAppUpdate(intent, applicationContext)
                            } catch (ex: Exception) {
                                Logger.info(
                                    PluginTag.className,
                                    "onStartCommand - STOP SERVICE - Failed to handle notification on app update with error: $ex"
                                )
                            } finally {
                                // stop service, last service start intent is null
                                stopService()
                            }

                        }
                    } catch (ex: Exception) {
                        // Clearing the flag before stopping lets a later start try setup again.
                        // Without it, every later start would return early.
                        initializing.set(false)

                        Logger.info(
                            PluginTag.className,
                            "onStartCommand - STOP SERVICE - Failed to init background service for boot action: $action, error: $ex"
                        )

                        stopService()
                    }

                    // end init process
                } else {
                    // service was already initialized - just notify that is ready if any engine flow needs to listen
                    sendServiceEngineCommReadyForInit()
                }
            }

            "ACTION_START_EVROVIO_SERVICE" -> {

                //init method channel comm
                initServiceOnlineStateSyncMethodChannel(intent)

                // The method channel was already set up above, whether or not this request goes on
                // to initialize.
                if (!initialized.get()) {
                    // Same single-claim guard as the boot path: a concurrent start during setup
                    // returns early.
                    if (initializing.getAndSet(true)) {
                        return START_REDELIVER_INTENT
                    }

                    Logger.debug(
                        PluginTag.className,
                        "onStartCommand - Service init from app PROGRESS - START"
                    )

                    //load koin
                    try {
                        //init koin
                        initDependencies()

                        // start and init evrovio service getting params from intent
                        settingsStore?.serviceActivityClass = ActivityTracker.activityClass
                        // The activity class and intent config are saved before initService so
                        // stored settings match this app start.
                        settingsStore?.saveIntentConfig(intent)

                        // Passing isStartedByApp = true skips offline setup unless the lookup
                        // above found no cached engine.
                        initService(
                            intent, isStartedByApp = true
                        )

                        //finish init process
                        initializing.set(false)


                        //notify dependency that sdk is ready to listen
                        sendServiceEngineCommReadyForInit()


                        // Runs after the ready signal. Unlike the boot path, the app path does not
                        // call the keep-alive ping here.
                        tryHandleOfflineEngagementNotificationsReschedule()

                        Logger.debug(
                            PluginTag.className,
                            "onStartCommand - Service init from app PROGRESS - END"
                        )
                    } catch (ex: Exception) {
                        // Failure leaves initialized false, because initService sets it only at
                        // its end, and releases the claim before stopping the service.
                        initializing.set(false)
                        Logger.info(
                            PluginTag.className,
                            "onStartCommand - STOP SERVICE - Failed to init background service for app action: $action, error: $ex"
                        )
                        // Calls stopSelf, so cleanup continues in onDestroy.
                        stopService()
                    }
                    // end init process
                } else {
                    // service was already initialized - just notify that is ready if any engine flow needs to listen
                    sendServiceEngineCommReadyForInit()
                }

            }

            "ACTION_STOP_EVROVIO_SERVICE" -> {
                // stops the service
                stopService()
            }

            "ACTION_ACTIVITY_RESULT_EVROVIO_SERVICE" -> {
                // Get params needed for activity result
                val requestCode =
                    intent.getIntExtra(
                        "requestCode", -1
                    )
                // Missing extras default to -1 for both codes. The forwarded data is the whole
                // extras bundle, which still contains these two keys.
                val resultCode =
                    intent.getIntExtra(
                        "resultCode", -1
                    )
                // May be null if the intent has no extras at all.
                val data = intent.extras

                // forward activity result
                serviceLifecycleHandler?.onActivityResult(requestCode, resultCode, data)
            }

            "ACTION_DETACH_EVROVIO_SERVICE_FROM_FOREGROUND" -> {
                // Only leaves the foreground and removes the notification; the service itself
                // keeps running.
                detachFromForeground()
            }

            else -> {
                // Unknown actions are only logged and still return START_REDELIVER_INTENT.
                Logger.debug(PluginTag.className, "onStartCommand - Unknown action: $action")
            }
        }


        // redeliver the last intent if the service gets killed
        return START_REDELIVER_INTENT
    }


    /**
     * Engine lifecycle listener that runs the callback when the engine is about to be destroyed
     * */
    private class EngineShutdownListener(
        private val callback: () -> Unit
    ) : FlutterEngine.EngineLifecycleListener {
        /**
         * Runs just before the engine is destroyed, while the service can still drop its
         * references.
         */
        override fun onEngineWillDestroy() {
            Logger.debug(
                "FELListener",
                "onEngineWillDestroy"
            )
            // The callback is the lambda supplied when the listener was built, one for the cache
            // path and one for the resume path.
            callback()
        }

        /**
         * Engine restarts are ignored, so references are cleared only on destruction.
         */
        override fun onPreEngineRestart() {}
    }
}
