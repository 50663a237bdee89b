/*
 * Bridges a Flutter engine to native SDK features over one method channel and five event channels,
 * all created anew on every service attach. onAttachedToService first builds the stream handlers,
 * then snapshots which SDKs are enabled, then registers the channels, and finally marks the plugin
 * attached. Each incoming method call is offered to four mandatory resolvers and then to the
 * repository of each enabled SDK, and is answered with notImplemented only if none of them returns
 * true. Event streams hand their sinks to managers from the injected DataFlowRouter, which switch
 * between foreground and background data flows as Dart listens or cancels, or as the service
 * detaches.
 */
package app.dataflow

import android.content.Context
import android.os.Bundle
import app.evrovio.Logger
import app.evrovio.MainThreadEventSink
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.evrovio.plugin.ActivityMethodHandler
import app.evrovio.plugin.MethodCallHandler
import app.evrovio.plugin.LegacyMethodHandler
import app.evrovio.plugin.MethodCallResolver
import app.offline.events.ActivityTracker
import repository.DependenciesRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AccountPrivacyRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntiTheftRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntimalwareRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppAnomalyRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppLockRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ValdeNorRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.BelbeDexRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.DigitalIdentityProtectionRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ManagementRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ParentalControlRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ZenlaVexRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.VpnFeatureRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.FentaRelRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.WebSecurityRepository
import com.lantavia.evrovio.model.dependencies.SdkDependencyType
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import org.koin.java.KoinJavaComponent.inject

/**
 * This is the handler for the "evrovio" method channel. It fans each call out to the mandatory
 * resolvers and to the repositories of SDKs enabled at attach time. It also routes five event
 * streams to data flows.
 */
class EvrovioPlugin2 : ServiceLifecycleHandler, MethodChannel.MethodCallHandler {

    /**
     * Channel named "evrovio" whose calls go to onMethodCall; it is replaced on each attach, and
     * on detach only its handler is cleared while the reference is kept.
     */
    private var methodChannel: MethodChannel? = null
    /**
     * Event channels registered by initAutomatedSdkEventsChannels and initCallbacksEventsChannel;
     * each is recreated on attach and only has its stream handler removed on detach.
     */
    private var mainEventsChannel: EventChannel? = null
    private var antimalwareEventsChannel: EventChannel? = null
    private var zenlaVexEventsChannel: EventChannel? = null
    private var vpnEventsChannel: EventChannel? = null
    private var callbacksEventsChannel: EventChannel? = null

    private var context: Context? = null

    /**
     * Snapshot mapping SdkDependencyType to an enabled flag, filled in onAttachedToService for
     * every type except NOT_SUPPORTED. resolveWithOptionalSdks treats a missing key like false, so
     * before the first attach no optional SDK receives calls. Entries are overwritten on re-attach
     * and never removed.
     */
    private val sdkEnabledMap = mutableMapOf<SdkDependencyType, Boolean>()

    /**
     * True only from the end of onAttachedToService until the start of onDetachedFromService; the
     * stream handlers read it to decide whether a newly delivered sink may switch a data flow to
     * foreground.
     */
    private var attachedToService: Boolean = false

    /**
     * Stream handlers are built in onAttachedToService before the channels are created, so
     * setStreamHandler receives non-null instances; they are set back to null on detach after
     * their listeners have been reset.
     */
    private var mainEventsHandler: EventsStreamHandler? = null
    private var antimalwareEventsHandler: EventsStreamHandler? = null
    private var zenlaVexEventsHandler: EventsStreamHandler? = null
    private var vpnEventsHandler: EventsStreamHandler? = null
    private var callbacksEventsHandler: EventsStreamHandler? = null

    /**
     * Koin inject is lazy, so each dependency below is resolved on first access rather than at
     * construction. This ScopeOwner is passed to the core, command and antimalware resolvers and
     * is cancelled in onDetachedFromActivity.
     */
    private val appInfoRepository: ScopeOwner by inject(ScopeOwner::class.java)
    /**
     * Supplies the per-feature data flow managers that the stream handlers feed with sinks and
     * that detach switches to background.
     */
    private val commandHandlerHolder: DataFlowRouter by inject(DataFlowRouter::class.java)

    /**
     * Read only during attach to fill sdkEnabledMap, so a changed setting takes effect on the next
     * attach.
     */
    private val sdkSettings: DependenciesRepository by inject(DependenciesRepository::class.java)
    /**
     * Optional SDK repositories; each is queried only when its SdkDependencyType maps to true in
     * sdkEnabledMap.
     */
    private val accountPrivacyRepository: AccountPrivacyRepository by inject(AccountPrivacyRepository::class.java)
    private val antimalwareRepository: AntimalwareRepository by inject(AntimalwareRepository::class.java)
    private val antiTheftRepository: AntiTheftRepository by inject(AntiTheftRepository::class.java)
    private val appLockRepository: AppLockRepository by inject(AppLockRepository::class.java)
    /**
     * The command, core, config and request resolvers are the mandatory ones, queried on every
     * method call regardless of sdkEnabledMap.
     */
    private val commandResolver: MethodCallHandler by inject(MethodCallHandler::class.java)

    private val sdkCoreResolver: ActivityMethodHandler by inject(ActivityMethodHandler::class.java)
    private val sdkConfigResolver: LegacyMethodHandler by inject(LegacyMethodHandler::class.java)
    private val requestResolver: MethodCallResolver by inject(MethodCallResolver::class.java)

    private val parentalControlRepository: ParentalControlRepository by inject(ParentalControlRepository::class.java)
    private val zenlaVexRepository: ZenlaVexRepository by inject(ZenlaVexRepository::class.java)
    private val fentaRelRepository: FentaRelRepository by inject(FentaRelRepository::class.java)
    private val belbeDexRepository: BelbeDexRepository by inject(BelbeDexRepository::class.java)
    private val appAnomalyRepository: AppAnomalyRepository by inject(AppAnomalyRepository::class.java)
    private val vpnFeatureRepository: VpnFeatureRepository by inject(VpnFeatureRepository::class.java)
    private val valdeNorRepository: ValdeNorRepository by inject(ValdeNorRepository::class.java)
    private val digitalIdentityProtectionRepository: DigitalIdentityProtectionRepository by inject(DigitalIdentityProtectionRepository::class.java)
    private val webSecurityRepository: WebSecurityRepository by inject(WebSecurityRepository::class.java)
    private val managementRepository: ManagementRepository by inject(ManagementRepository::class.java)

//RESOLVERS

    private fun resolveWithMandatorySdks(
        call: MethodCall, result: Result
    ): List<Boolean> {
        Logger.warn(
            PluginTag.className + " resolveWithMandatorySdks",
            "resolveWithMandatorySdks"
        )

        // Collects one flag per resolver in the order core, request, command, config. Every
        // resolver is invoked with the same call and result even after an earlier one returns
        // true, so onMethodCall can only tell whether at least one claimed the call.
        val callResolved = mutableListOf<Boolean>()
        // The core resolver also receives the currently tracked activity and the shared ScopeOwner
        // as its external scope.
        callResolved.add(
            sdkCoreResolver.resolveMethodCall(
                call, result, ActivityTracker.activity, externalScope = appInfoRepository
            )
        )
        callResolved.add(requestResolver.resolveMethodCall(call, result))
        callResolved.add(commandResolver.resolveMethodCall(call, result, appInfoRepository))
        callResolved.add(
            sdkConfigResolver.handleMethodCall(
                call, result
            )
        )

        return callResolved
    }

    private fun initAutomatedSdkEventsChannels(flutterEngine: FlutterEngine) {
        Logger.warn(
            PluginTag.className + " initAutomatedSdkEventsChannel",
            "initAutomatedSdkEventsChannel"
        )

        // Each channel gets the handler instance created earlier in onAttachedToService; calling
        // this before those assignments would register null, leaving the stream with no handler.
        mainEventsChannel = EventChannel(
            flutterEngine.dartExecutor.binaryMessenger, "evrovio_events"
        )
        mainEventsChannel?.setStreamHandler(mainEventsHandler)

        // One sink from this channel is shared by the antimalware and app anomaly managers through
        // a single handler.
        antimalwareEventsChannel = EventChannel(
            flutterEngine.dartExecutor.binaryMessenger, "evrovio_events_antimalware"
        )
        antimalwareEventsChannel?.setStreamHandler(antimalwareEventsHandler)

        // This channel's handler feeds the same sink to both the zenlaVex and belbeDex managers.
        zenlaVexEventsChannel = EventChannel(
            flutterEngine.dartExecutor.binaryMessenger, "evrovio_events_scam_alert"
        )
        zenlaVexEventsChannel?.setStreamHandler(zenlaVexEventsHandler)

        vpnEventsChannel = EventChannel(
            flutterEngine.dartExecutor.binaryMessenger, "evrovio_events_vpn"
        )
        vpnEventsChannel?.setStreamHandler(vpnEventsHandler)
    }

    private fun resolveWithOptionalSdks(
        call: MethodCall, result: Result
    ): MutableList<Boolean> {
        Logger.warn(
            PluginTag.className + " resolveWithOptionalSdks",
            "resolveWithOptionalSdks"
        )

        // Holds one flag per enabled SDK that has a repository; with no SDK enabled it stays empty
        // and adds nothing to the decision in onMethodCall.
        val callResolved = mutableListOf<Boolean>()

        // Iterates in enum declaration order, so repositories are queried in that order, and types
        // without a branch fall to else and are ignored. Example: with only APP_LOCK_SDK and
        // VPN_SDK true in sdkEnabledMap, the list gets exactly two flags, the app lock flag first
        // if that type is declared first.
        SdkDependencyType.entries.forEach { sdkDependencyType ->
            when (sdkDependencyType) {
                SdkDependencyType.ANTITHEFT_SDK -> {
                    // Comparing with true makes both a false value and a missing entry skip the
                    // repository.
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            antiTheftRepository.resolveMethodCall(
                                call, result, ActivityTracker.activity
                            )
                        )
                    }
                }
                SdkDependencyType.APP_LOCK_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(appLockRepository.resolveMethodCall(call, result))
                    }
                }
                SdkDependencyType.WEB_PROTECTION_DNS_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            fentaRelRepository.resolveMethodCall(
                                call, result, ActivityTracker.activity
                            )
                        )
                    }
                }
                SdkDependencyType.SOLDENO -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(parentalControlRepository.resolveMethodCall(
                            call, result, ActivityTracker.activity
                        ))
                    }
                }
                SdkDependencyType.ACCOUNT_PRIVACY_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            accountPrivacyRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                SdkDependencyType.SCAM_ALERT_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            zenlaVexRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                // The antimalware repository is the only optional one that is given the shared
                // ScopeOwner.
                SdkDependencyType.SCAN_SDK_ML_EVROVIO_RELEASE -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            antimalwareRepository.resolveMethodCall(
                                call, result, appInfoRepository
                            )
                        )
                    }
                }
                SdkDependencyType.APP_ANOMALY_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            appAnomalyRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                SdkDependencyType.CHAT_PROTECTION_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            belbeDexRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                SdkDependencyType.VPN_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            vpnFeatureRepository.resolveMethodCall(
                                call, result, ActivityTracker.activity
                            )
                        )
                    }
                }
                SdkDependencyType.CALENDAR_PROTECTION_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            valdeNorRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                SdkDependencyType.DIGITAL_IDENTITY_PROTECTION_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            digitalIdentityProtectionRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                SdkDependencyType.WEB_SECURITY_SDK_EVROVIO_RELEASE -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            webSecurityRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                SdkDependencyType.MANAGEMENT_SDK -> {
                    if (sdkEnabledMap[sdkDependencyType] == true) {
                        callResolved.add(
                            managementRepository.resolveMethodCall(
                                call, result
                            )
                        )
                    }
                }
                else -> {}
            }
        }

        return callResolved
    }

    private fun initCallbacksEventsChannel(flutterEngine: FlutterEngine) {
        Logger.warn(
            PluginTag.className + " initCallbacksEventsChannel",
            "initCallbacksEventsChannel"
        )

        // Its handler drives the antimalware manager's scan sink rather than a general events
        // sink.
        callbacksEventsChannel = EventChannel(
            flutterEngine.dartExecutor.binaryMessenger, "evrovio_callbacks_events"
        )
        callbacksEventsChannel?.setStreamHandler(callbacksEventsHandler)
    }

    private fun initMethodChannel(flutterEngine: FlutterEngine) {
        Logger.warn(
            PluginTag.className + " initMethodChannel",
            "initMethodChannel"
        )

        methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger, "evrovio"
        )
        // Registering this instance routes every call on the channel to onMethodCall; detach
        // undoes this by setting the handler to null.
        methodChannel?.setMethodCallHandler(this)
    }

//LIFECYCLE
    override fun onDetachedFromService() {
        Logger.warn(
            PluginTag.className + " onDetachedFromService",
            "onDetachedFromService"
        )

        // Cleared first so that the null sinks delivered by resetEventListener below reach the
        // handlers' else branch and cannot switch any flow back to foreground.
        attachedToService = false

        // The main manager is switched unconditionally, while the feature managers below are
        // switched only when they report a supported data flow, the same check the stream handlers
        // use.
        commandHandlerHolder.mainDataFlowManager.switchToBackground()

        if (commandHandlerHolder.antimalwareDataFlowManager.isSupportedDataFlow()) {
            commandHandlerHolder.antimalwareDataFlowManager.switchToBackgroundDataFlow()
        }

        if (commandHandlerHolder.appAnomalyDataFlowManager.isSupportedDataFlow()) {
            commandHandlerHolder.appAnomalyDataFlowManager.switchToBackgroundDataFlow()
        }

        if (commandHandlerHolder.zenlaVexDataFlowManager.isSupportedDataFlow()) {
            commandHandlerHolder.zenlaVexDataFlowManager.switchToBackgroundDataFlow()
        }

        if (commandHandlerHolder.belbeDexDataFlowManager.isSupportedDataFlow()) {
            commandHandlerHolder.belbeDexDataFlowManager.switchToBackgroundDataFlow()
        }

        if (commandHandlerHolder.vpnDataFlowManager.isSupportedDataFlow()) {
            commandHandlerHolder.vpnDataFlowManager.switchToBackgroundDataFlow()
        }

        // Unhooking the channels before resetting the handlers means later calls and listen
        // requests no longer reach this instance or the old handlers.
        methodChannel?.setMethodCallHandler(null)
        mainEventsChannel?.setStreamHandler(null)
        antimalwareEventsChannel?.setStreamHandler(null)
        zenlaVexEventsChannel?.setStreamHandler(null)
        vpnEventsChannel?.setStreamHandler(null)
        callbacksEventsChannel?.setStreamHandler(null)

        // Each reset passes null to its listener, which clears the sink held by the main manager
        // and by every supported feature manager; with attachedToService already false, that
        // clearing and a log line are all that happen.
        mainEventsHandler?.resetEventListener()
        antimalwareEventsHandler?.resetEventListener()
        zenlaVexEventsHandler?.resetEventListener()
        vpnEventsHandler?.resetEventListener()
        callbacksEventsHandler?.resetEventListener()

        // The next onAttachedToService builds new handlers; until then these stay null and the ?.
        // calls above do nothing.
        mainEventsHandler = null
        antimalwareEventsHandler = null
        zenlaVexEventsHandler = null
        vpnEventsHandler = null
        callbacksEventsHandler = null

        Logger.warn(
            PluginTag.className + " onDetachedFromService",
            "onDetachedFromService - DONE"
        )
    }

    override fun onDetachedFromActivity() {
        // Cancels the ScopeOwner that the core, command and antimalware resolvers received;
        // channels and attachedToService are left unchanged.
        appInfoRepository.cancelScope()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        Logger.warn(
            PluginTag.className + " Service onActivityResult",
            "Service requestCode $requestCode, resultCode $resultCode, data $data"
        )

        // Only the core resolver receives activity results; no optional SDK repository is notified
        // here.
        sdkCoreResolver.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttachedToService(
        context: Context, flutterEngine: FlutterEngine
    ) {
        Logger.warn(PluginTag.className + " onAttachedToService", "onAttachedToService")

        this.context = context

        // The main listener always hands the sink, or null on cancel or reset, to the main
        // manager. Only a non-null sink while attached switches that manager to foreground and
        // then replays stored events, in that order.
        mainEventsHandler = EventsStreamHandler { eventSink ->
            val TAG: String = PluginTag.className
            Logger.warn(TAG, "mainSdkEventsStreamHandler - with eventSink: $eventSink")

            commandHandlerHolder.mainDataFlowManager.setEventSink(eventSink)

            if (attachedToService && eventSink != null) {
                commandHandlerHolder.mainDataFlowManager.switchToForeground()

                commandHandlerHolder.mainDataFlowManager.resumeWithStoredEvents()
            } else {
                Logger.warn(TAG, "mainSdkEventsStreamHandler - isAttachedToService: $attachedToService")
            }
        }

        // One sink drives two managers here: each supported manager gets the sink, and only with a
        // live sink while attached does each switch to its events foreground flow and then resume
        // stored events.
        antimalwareEventsHandler = EventsStreamHandler { eventSink ->
            val TAG: String = PluginTag.className
            Logger.warn(
                TAG, "antimalware / appAnomaly SdkEventsStreamHandler - with eventSink: $eventSink"
            )

            if (commandHandlerHolder.antimalwareDataFlowManager.isSupportedDataFlow()) {
                commandHandlerHolder.antimalwareDataFlowManager.setForegroundEventsCommunicationParams(eventSink)
            }

            if (commandHandlerHolder.appAnomalyDataFlowManager.isSupportedDataFlow()) {
                commandHandlerHolder.appAnomalyDataFlowManager.setForegroundEventsCommunicationParams(eventSink)
            }

            if (attachedToService && eventSink != null) {
                if (commandHandlerHolder.antimalwareDataFlowManager.isSupportedDataFlow()) {
                    commandHandlerHolder.antimalwareDataFlowManager.switchToEventsForegroundDataFlow()

                    commandHandlerHolder.antimalwareDataFlowManager.handleResumeWithStoredEventsData()
                }

                if (commandHandlerHolder.appAnomalyDataFlowManager.isSupportedDataFlow()) {
                    commandHandlerHolder.appAnomalyDataFlowManager.switchToEventsForegroundDataFlow()

                    commandHandlerHolder.appAnomalyDataFlowManager.handleResumeWithStoredEventsData()
                }
            } else {
                Logger.warn(
                    TAG,
                    "antimalware / appAnomaly SdkEventsStreamHandler - isAttachedToService: $attachedToService"
                )
            }
        }

        // Uses the same two-manager pattern as the antimalware handler, applied to the zenlaVex
        // and belbeDex managers.
        zenlaVexEventsHandler = EventsStreamHandler { eventSink ->
            val TAG: String = PluginTag.className
            Logger.warn(
                TAG,
                "zenlaVex / belbeDex SdkEventsStreamHandler - with eventSink: $eventSink"
            )

            if (commandHandlerHolder.zenlaVexDataFlowManager.isSupportedDataFlow()) {
                commandHandlerHolder.zenlaVexDataFlowManager.setForegroundEventsCommunicationParams(eventSink)
            }

            if (commandHandlerHolder.belbeDexDataFlowManager.isSupportedDataFlow()) {
                commandHandlerHolder.belbeDexDataFlowManager.setForegroundEventsCommunicationParams(eventSink)
            }

            if (attachedToService && eventSink != null) {
                if (commandHandlerHolder.zenlaVexDataFlowManager.isSupportedDataFlow()) {
                    commandHandlerHolder.zenlaVexDataFlowManager.switchToEventsForegroundDataFlow()
                    commandHandlerHolder.zenlaVexDataFlowManager.handleResumeWithStoredEventsData()
                }

                if (commandHandlerHolder.belbeDexDataFlowManager.isSupportedDataFlow()) {
                    commandHandlerHolder.belbeDexDataFlowManager.switchToEventsForegroundDataFlow()
                    commandHandlerHolder.belbeDexDataFlowManager.handleResumeWithStoredEventsData()
                }
            } else {
                Logger.warn(
                    TAG,
                    "zenlaVex / belbeDex SdkEventsStreamHandler - isAttachedToService: $attachedToService"
                )
            }
        }

        // Unlike the other handlers, this one does nothing at all, not even log the attach state,
        // when the VPN manager reports an unsupported data flow.
        vpnEventsHandler = EventsStreamHandler { eventSink ->
            val TAG: String = PluginTag.className
            Logger.warn(TAG, "vpnSdkEventsStreamHandler - with eventSink: $eventSink")

            if (commandHandlerHolder.vpnDataFlowManager.isSupportedDataFlow()) {
                commandHandlerHolder.vpnDataFlowManager.setForegroundEventsCommunicationParams(eventSink)

                if (attachedToService && eventSink != null) {
                    commandHandlerHolder.vpnDataFlowManager.switchToEventsForegroundDataFlow()

                    commandHandlerHolder.vpnDataFlowManager.handleResumeWithStoredEventsData()
                } else {
                    Logger.warn(TAG, "vpnSdkEventsStreamHandler - isAttachedToService: $attachedToService")
                }
            }
        }

        // Feeds the antimalware manager's scan sink rather than its events sink; with a live sink
        // while attached it switches to the scan foreground flow but does not resume stored
        // events.
        callbacksEventsHandler = EventsStreamHandler { eventSink ->
            val TAG: String = PluginTag.className
            Logger.warn(TAG, "callbacksEventsStreamHandler - with eventSink: $eventSink")

            if (commandHandlerHolder.antimalwareDataFlowManager.isSupportedDataFlow()) {
                commandHandlerHolder.antimalwareDataFlowManager.setForegroundScanEventSinkCommunicationParams(eventSink)

                if (attachedToService && eventSink != null) {
                    commandHandlerHolder.antimalwareDataFlowManager.switchToScanForegroundDataFlow()
                } else {
                    Logger.warn(TAG, "callbacksEventsStreamHandler - isAttachedToService: $attachedToService")
                }
            }
        }

        // Record for every known SDK whether it is enabled in the settings
        SdkDependencyType.entries.forEach { sdkDependencyType ->
            if (sdkDependencyType != SdkDependencyType.NOT_SUPPORTED) {
                // Filled before the method channel is created, so calls on the new channel see the
                // complete snapshot; a type whose setting is false is still stored, as false.
                sdkEnabledMap[sdkDependencyType] = sdkSettings.isSdkEnabled(sdkDependencyType)
            }
        }

        // The method channel is registered first, then the five event channels, which pick up the
        // handlers assigned above.
        initMethodChannel(flutterEngine)

        initAutomatedSdkEventsChannels(flutterEngine)
        initCallbacksEventsChannel(flutterEngine)

        // Set last, after every channel is registered; a listen processed before this point would
        // store its sink but skip the foreground switch and replay.
        this.attachedToService = true

        Logger.warn(PluginTag.className + " onAttachedToService", "onAttachedToService - DONE")
    }

    /**
     * Adapts Flutter's StreamHandler to a single listener: onListen passes a MainThreadEventSink
     * wrapping Dart's sink, while onCancel and resetEventListener pass null, so the listener sees
     * both the start and the end of each subscription.
     */
    inner class EventsStreamHandler(externalListener: ((EventSink?) -> Unit)?) :
        StreamHandler {
        /**
         * Fixed at construction by the init block; with a null listener the handler only tracks
         * activeEventSink.
         */
        private val eventListener: ((EventSink?) -> Unit)?
        private var activeEventSink: MainThreadEventSink? = null

        private fun setEventListener(events: EventSink?) {
            Logger.warn(PluginTag.className + " EventsStreamHandler", "setEventListener: $events")

            // A null sink from Flutter yields null rather than a wrapper, so listeners can use the
            // null check to tell an ended stream from a live one.
            activeEventSink = if (events != null) MainThreadEventSink(events) else null

            eventListener?.invoke(activeEventSink)
        }

        fun resetEventListener() {
            Logger.warn(
                PluginTag.className + " EventsStreamHandler", "resetEventListener: $activeEventSink"
            )

            // Reached from onCancel and also from detach, so a listener may receive null twice in
            // a row, for example when Dart cancels and the service then detaches.
            activeEventSink = null

            eventListener?.invoke(null)
        }

        init {
            eventListener = externalListener
        }

        override fun onListen(arguments: Any?, events: EventSink?) {
            Logger.warn(PluginTag.className + " EventsStreamHandler", "onListen: $events")

            setEventListener(events)
        }

        override fun onCancel(arguments: Any?) {
            Logger.warn(PluginTag.className + " EventsStreamHandler", "onCancel: $arguments")

            resetEventListener()
        }
    }

    override fun onMethodCall(
        call: MethodCall,
        result: Result
    ) {
        Logger.warn(PluginTag.className + " onMethodCall", "onMethodCall: ${call.method}")

        // Mandatory resolvers run before optional ones and all share the same result object, so
        // this order is the order in which they see the call.
        val callResolved = mutableListOf<Boolean>()

        callResolved.addAll(resolveWithMandatorySdks(call, result))
        callResolved.addAll(resolveWithOptionalSdks(call, result))

        // True when any flag is true: firstOrNull returns the first true value or null, and run
        // only returns it. Example: flags false, true, false give true and only a log line, while
        // an all-false or empty list gives null, so the call is answered with notImplemented.
        if (callResolved.firstOrNull { it }.run { this } == true) {
            Logger.warn(PluginTag.className + " onMethodCall", "Resolved method: ${call.method}")
        } else {
            // Only this branch touches result directly; on the other branch this method does not
            // reply to the call.
            result.notImplemented()
            Logger.info(PluginTag.className + " onMethodCall", "Unsupported method: ${call.method}")
        }
    }

    /**
     * Delegates to the antimalware manager only when its data flow is supported; otherwise the
     * call does nothing.
     */
    override fun resetAllAntimalwareSharedPrefs() {
        if (commandHandlerHolder.antimalwareDataFlowManager.isSupportedDataFlow()) {
            commandHandlerHolder.antimalwareDataFlowManager.resetAllAntimalwareSharedPrefs()
        }
    }

    private companion object
}
