/*
 * Routes Flutter method-channel calls for the common command set to the SDK service, the settings
 * store, the notification managers, encrypted preferences and the keep-alive service. It also
 * turns SDK events into event containers for the data flow router. Events reach emitEvent only
 * after an INITIALIZE call whose SDK init succeeds, because that success callback is where
 * subscribeEvents registers it. emitEvent filters each event through isSupportedEvent and
 * isSupportedBySdk, drops repeated subscription changes by comparing them with the last app id and
 * status in the settings store, lets the VPN handler map other events, and then hands the
 * container to dataFlowManager. Replies go through MethodChannel.Result in four ways: at once,
 * from SDK callbacks, from an IO coroutine, or later from onActivityResult for the autofill
 * settings screen.
 */
package com.lantavia.evrovio.repository.commands

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.autofill.AutofillManager
import app.auth.login.EvroVioManager
import app.auth.login.LoginHelper
import app.dataflow.DataFlowRouter
import app.evrovio.EncryptedPreferences
import app.evrovio.Logger
import app.evrovio.createRevokedVpnNotification
import app.evrovio.PluginTag
import app.keepalive.KeepAliveService
import app.offline.events.SettingsStore
import app.evrovio.plugin.ActivityMethodHandler
import repository.DependenciesRepository
import notifications.EvrovioNotificationsManager
import notifications.EvrovioPushNotificationsManager
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AccountPrivacyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntiTheftEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntimalwareEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppAnomalyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppLockEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.BelbeDexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.ZenlaVexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.VpnEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.FentaRelEventHandler
import com.lantavia.evrovio.model.OPEventSubscriptionChanged
import com.lantavia.evrovio.model.dependencies.SdkDependencyType
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.method.commands.EvrovioCommonMethods
import com.lantavia.evrovio.model.push.PushNotificationsConfig
import com.lantavia.evrovio.sdk.cloudcomm.ACCOUNT
import com.lantavia.evrovio.sdk.cloudcomm.AccountInfo
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Works as an ActivityMethodHandler. resolveMethodCall returns false for methods it does not own,
 * and onActivityResult returns false for request codes it does not own, so a caller can pass those
 * on to other handlers. The user token and device id that pass through here are also copied into
 * encrypted preferences.
 */
class EvrovioCommonRepositoryImpl(
    private val service: EvroVioManager,
    private val keepAliveService: KeepAliveService,
    private val context: Context,
    private val moshi: Moshi,
    private val dataFlowManager: DataFlowRouter,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val evrovioPushNotificationsManager: EvrovioPushNotificationsManager,
    private val settingsStoreManager: SettingsStore,
    private val sdksDependenciesRepository: DependenciesRepository,
    private val accountPrivacyEventHandler: AccountPrivacyEventHandler,
    private val fentaRelEventHandler: FentaRelEventHandler,
    private val antimalwareEventHandler: AntimalwareEventHandler,
    private val appAnomalyEventHandler: AppAnomalyEventHandler,
    private val antiTheftEventHandler: AntiTheftEventHandler,
    private val appLockEventHandler: AppLockEventHandler,
    private val zenlaVexEventHandler: ZenlaVexEventHandler,
    private val vpnEventHandler: VpnEventHandler,
    private val belbeDexEventHandler: BelbeDexEventHandler,
    private val encryptedSharedPreferencesHelper: EncryptedPreferences,
) :
    ActivityMethodHandler {

    /**
     * Request codes that onActivityResult matches against the incoming requestCode. If another
     * screen used the same number, its result would be routed into this class.
     */
    companion object {
        private const val REQUEST_CODE_PERMISSION_GRANTED = 5300
        private const val REQUEST_CODE_ENABLE_AUTOFILL = 5400
    }

    /**
     * With no activity it answers false at once. Otherwise it opens the system screen that asks
     * the user to select this package as the autofill service. The reply is held until
     * onActivityResult receives REQUEST_CODE_ENABLE_AUTOFILL and answers it with whether the user
     * confirmed.
     */
    private fun requestAutofillService(
        activity: Activity?, pendingResult: MethodChannel.Result
    ) {
        if (activity == null) {
            pendingResult.success(false)
        } else {
            val intent = Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE).apply {
                // The "package:" URI tells the settings screen which app's autofill service to
                // propose, using the application context's package name.
                data = Uri.parse("package:${activity.applicationContext.packageName}")
            }

            activity.startActivityForResult(intent, REQUEST_CODE_ENABLE_AUTOFILL)
            // This is stored after the launch. A later request overwrites the field, so only the
            // most recent pending result is answered by onActivityResult.
            pendingAutofillResult = pendingResult
        }
    }

    /**
     * Runs for each SDK event registered through subscribeEvents. It builds at most one
     * EventContainerModel and either forwards it, skips it as a duplicate, or only logs when no
     * model could be built.
     */
    private fun emitEvent(event: Events) {
        Logger.debug(PluginTag.className, "SDK emitted event: $event")

        if (isSupportedEvent(event)) {
            // shouldSkipEvent becomes true only for a successful subscription change that repeats
            // the stored app id and status. A null eventModel means no handler built a container.
            // isVpnEventDowngraded asks the router to process the event without sending it on to
            // the app.
            var shouldSkipEvent = false
            var eventModel: EventContainerModel? = null
            var isVpnEventDowngraded = false

            try {
                when (event) {
                    is ACCOUNT.EVT_SUBSCRIPTION_CHANGED -> {
                        // The previous app id and status are read before the success branch
                        // overwrites them, so the comparison below uses the values from the
                        // earlier event.
                        val lastSubscriptionEventAppId =
                            settingsStoreManager.getLastSubscriptionChangeEventAppId()
                        val lastSubscriptionEventStatus =
                            settingsStoreManager.getLastSubscriptionChangeEventStatus()

                        Logger.debug(
                            PluginTag.className,
                            "emitEvent lastSubscriptionEventAppId: $lastSubscriptionEventAppId"
                        )
                        Logger.debug(
                            PluginTag.className,
                            "emitEvent lastSubscriptionEventStatus: $lastSubscriptionEventStatus"
                        )

                        when (val result = event.subscriptionResponse) {
                            is EvroVioResponse.Success -> {
                                val subscriptionChangedEvent =
                                    OPEventSubscriptionChanged(
                                        subscriptionInfo = result.response,
                                        appId = event.appId,
                                        status = event.status
                                    )

                                // Update subscription cache for subsequent events
                                settingsStoreManager.setLastSubscriptionChangeEventAppId(event.appId)
                                // The status is stored as the enum name, so the comparison at 139
                                // must also use event.status.name.
                                settingsStoreManager.setLastSubscriptionChangeEventStatus(event.status.name)

                                // Worked cases: on a first run both stored values are null, so the
                                // data counts as missing and the event passes. If the stored
                                // values are "a" and "ACTIVE" and a new event arrives with "a" and
                                // ACTIVE, nothing has changed and the event is skipped. If only
                                // one stored value is empty, this flag is false, but the
                                // inequality checks still let a differing event through.
                                val isMissingPreviousEventData: Boolean =
                                    lastSubscriptionEventAppId.isNullOrEmpty() && lastSubscriptionEventStatus.isNullOrEmpty()
                                val isSubscriptionEventDataChangeFromLastEventData: Boolean =
                                    isMissingPreviousEventData || lastSubscriptionEventAppId != event.appId || lastSubscriptionEventStatus != event.status.name

                                Logger.debug(
                                    PluginTag.className,
                                    "emitEvent isMissingPreviousEventData: $isMissingPreviousEventData"
                                )
                                Logger.debug(
                                    PluginTag.className,
                                    "emitEvent isSubscriptionEventDataChangeFromLastEventData: $isSubscriptionEventDataChangeFromLastEventData"
                                )

                                shouldSkipEvent =
                                    !isSubscriptionEventDataChangeFromLastEventData

                                // A model is built even for a skipped event, so the null check at
                                // 206 does not report it as an error. The skip branch logs it
                                // instead.
                                eventModel = EventContainerModel(
                                    timestamp = System.currentTimeMillis(),
                                    event = subscriptionChangedEvent
                                )

                                Logger.debug(
                                    PluginTag.className,
                                    "emitEvent event: $event - shouldSkipEvent: $shouldSkipEvent"
                                )
                                // A forced keep-alive ping with rescheduling happens only for
                                // subscription changes that actually differ from the last one.
                                if (!shouldSkipEvent) {
                                    keepAliveService.tryStartInitialPingCallWithSchedule(shouldForcePingCallAndRescheduleForEvents = true, isFromUserOrOsServiceRestart = false)
                                }
                            }

                            is EvroVioResponse.Error -> {
                                // On the error path the cache is not updated and shouldSkipEvent
                                // stays false. Every error event is forwarded, carrying only the
                                // error code and message.
                                val errorCode = result.error.getCode(null)
                                val errorMessage = result.error.message

                                val subscriptionChangedEvent = OPEventSubscriptionChanged(
                                    errorCode = errorCode, errorMessage = errorMessage
                                )

                                eventModel = EventContainerModel(
                                    timestamp = System.currentTimeMillis(),
                                    event = subscriptionChangedEvent
                                )
                            }
                        }
                    }

                    is ACCOUNT.EVT_WRONG_CREDENTIALS -> {
                        // Wrong credentials cause the token to be read again from the service and
                        // re-cached. No model is built here, so the event falls through to the VPN
                        // handler or to the generic wrapper below.
                        cacheUserToken(shouldResolveUserToken = true)
                    }
                }

                // delegate mapping of SDK event to internal event container model
                if (eventModel == null && vpnEventHandler.isSupportedEventHandler()) {
                    eventModel = vpnEventHandler.transformEventAndWrapWithEventContainerModel(rawEvent = event)
                    isVpnEventDowngraded = !vpnEventHandler.shouldSendEventToApp(event)
                }

                // Fallback: the raw SDK event is wrapped unchanged with the current time.
                if (eventModel == null) {
                    eventModel =
                        EventContainerModel(
                            timestamp = System.currentTimeMillis(),
                            event = event
                        )
                }
            } catch (e: Exception) {
                // An exception keeps whatever eventModel and shouldSkipEvent held at that point.
                // If no model was assigned yet, the event is only logged at 206 and never
                // forwarded.
                e.printStackTrace()
            }

            if (eventModel == null) {
                Logger.info(
                    PluginTag.className + " events delegate",
                    "Error when trying to handle received event: $event"
                )
            } else if (!shouldSkipEvent) {
                Logger.warn(
                    PluginTag.className + " events delegate", "Consuming event: $event"
                )
                // Only this branch reaches the router. shouldNotSendEventToApp carries the VPN
                // handler's verdict and stays false for events it did not examine.
                dataFlowManager.onEventReceived(eventModel = eventModel, shouldNotSendEventToApp = isVpnEventDowngraded)
            } else {
                Logger.warn(
                    PluginTag.className + " events delegate", "Skipping event: $event"
                )
            }
        } else {
            // Unsupported events are dropped here with only a verbose log.
            Logger.verbose(
                PluginTag.className + " events delegate", "Unsupported Event: $event"
            )
        }
    }

    /**
     * A null device id removes the stored key, so an old id does not stay behind. Storage failures
     * are logged and never thrown to the caller.
     */
    private fun cacheDeviceId(deviceId: String?) {
        try {
            if (deviceId != null) {
                encryptedSharedPreferencesHelper.putString("device_id", deviceId)
            } else {
                encryptedSharedPreferencesHelper.remove("device_id")
            }
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "Failure attemptUpdateCachedDeviceId", e)
        }
    }

    /**
     * Has two modes. With shouldResolveUserToken the userToken argument is ignored and the token
     * is fetched from the service. Otherwise the given value is stored, and null removes the key.
     * If the service throws, the exception is caught and logged, and the cache keeps its previous
     * value.
     */
    private fun cacheUserToken(userToken: String? = null, shouldResolveUserToken: Boolean = false) {
        try {
            val resolvedUserToken: String? = if (shouldResolveUserToken) {
                service.getUserToken()
            } else {
                userToken
            }

            if (resolvedUserToken != null) {
                encryptedSharedPreferencesHelper.putString(
                    "user_token", resolvedUserToken)
            } else {
                encryptedSharedPreferencesHelper.remove("user_token")
            }
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "Failure attemptUpdateCachedUserToken", e)
        }
    }

    /**
     * The two ACCOUNT events are always accepted. Every other event depends on whether an
     * available SDK dependency's handler claims it.
     */
    private fun isSupportedEvent(event: Events): Boolean {
        var isSupportedEvent = false

        when (event) {
            is ACCOUNT.EVT_SUBSCRIPTION_CHANGED,
            is ACCOUNT.EVT_WRONG_CREDENTIALS -> {
                isSupportedEvent = true
            }

            else -> {
                isSupportedEvent = isSupportedBySdk(event = event)
            }
        }

        return isSupportedEvent
    }

    /**
     * Checks whether the calling process itself, found by its pid, is named
     * "<package>:<processName>". It does not check whether some other process with that name
     * exists. Example: with package "com.x" and processName "vpn", it returns true only when this
     * code runs in "com.x:vpn".
     */
    private fun isProcessRunning(processName: String): Boolean {
        val pid: Int = android.os.Process.myPid()
        val applicationId: String = context.packageName
        val targetFullProcessName: String = "$applicationId:$processName"

        Logger.warn(
            PluginTag.className + " isAndroidProcessRunning",
            "Using applicationId: $applicationId to check for processName: $processName"
        )

        val manager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (runningAppProcess: ActivityManager.RunningAppProcessInfo in manager.runningAppProcesses) {
            if (runningAppProcess.pid == pid) {
                val currentProcessName: String? = runningAppProcess.processName

                // The empty-name guard matters because processName can be null. When the pid
                // matches but the name differs, the loop continues and the method ends with false.
                if (!TextUtils.isEmpty(currentProcessName) && currentProcessName == targetFullProcessName) {
                    Logger.warn(
                        PluginTag.className + " isAndroidProcessRunning",
                        "Found processName: $currentProcessName"
                    )
                    return true
                }
            }
        }

        return false
    }

    /**
     * Walks the dependency keys in the order the repository returns them. The first handler that
     * returns true decides the result. A dependency that is unavailable, or has no branch here,
     * leaves the result unchanged.
     */
    private fun isSupportedBySdk(event: Events): Boolean {
        var handlerResult = false

        // At least one dependency is supported by any of the supported events, mark the event as supported
        for (dependency in sdksDependenciesRepository.getDependencies().keys) {
            // Once a handler has claimed the event, later dependencies are not asked, so the order
            // of the keys decides which handler's check counts.
            if (!handlerResult) {
                if ((dependency == SdkDependencyType.ANTITHEFT_SDK && sdksDependenciesRepository.isSdkAvailable(dependency))) {
                    handlerResult = antiTheftEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if ((dependency == SdkDependencyType.WEB_PROTECTION_DNS_SDK && sdksDependenciesRepository.isSdkAvailable(dependency))) {
                    handlerResult = fentaRelEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.SOLDENO && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    // Available dependencies without event handling set false explicitly. Since
                    // this branch is reached only while the result is still false, it never undoes
                    // an earlier match.
                    handlerResult = false
                } else if (dependency == SdkDependencyType.ACCOUNT_PRIVACY_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = accountPrivacyEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.SCAM_ALERT_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = zenlaVexEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.SCAN_SDK_ML_EVROVIO_RELEASE && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = antimalwareEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.APP_LOCK_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = appLockEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.APP_ANOMALY_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = appAnomalyEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.CHAT_PROTECTION_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = belbeDexEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if (dependency == SdkDependencyType.VPN_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) {
                    handlerResult = vpnEventHandler.isSupportedEvrovioSdkEvent(event)
                } else if ((dependency == SdkDependencyType.CALENDAR_PROTECTION_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) ||
                    (dependency == SdkDependencyType.DIGITAL_IDENTITY_PROTECTION_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) ||
                    (dependency == SdkDependencyType.WEB_SECURITY_SDK_EVROVIO_RELEASE && sdksDependenciesRepository.isSdkAvailable(dependency)) ||
                    (dependency == SdkDependencyType.MANAGEMENT_SDK && sdksDependenciesRepository.isSdkAvailable(dependency)) ||
                    (dependency == SdkDependencyType.NOT_SUPPORTED && sdksDependenciesRepository.isSdkAvailable(dependency))
                ) {
                    // Known dependencies without own event handling
                    handlerResult = false
                }
            }
        }
        return handlerResult
    }

    /**
     * Returns true if the call was handled here, false otherwise.
     * Results are sent via result.success/result.error whether or not the call came from Flutter.
     */
    override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity?,
        isFlutterCall: Boolean,
        externalScope: CoroutineScope
    ): Boolean {
        // NOT_SUPPORTED returns false so the caller can offer the call to another handler. The
        // else branch at the end does the same for enum values that have no case here.
        val method: EvrovioCommonMethods =
            EvrovioCommonMethods.fromString(call.method)

        if (method == EvrovioCommonMethods.NOT_SUPPORTED) {
            return false
        }

        when (method) {
            EvrovioCommonMethods.INITIALIZE -> {
                // The incoming config is saved only when the call comes from Flutter. The rest of
                // initialization runs either way.
                if (isFlutterCall) {
                    settingsStoreManager.saveEvrovioConfig(call)
                }
                
                // Check notification permission status
                val notificationSettings = evrovioNotificationsManager.checkNotificationPermission()
                val notification = evrovioNotificationsManager.getNotification(context)

                // The optional revoked-VPN map is converted to a JSONObject. If it is missing or
                // not a map, null is passed to createRevokedVpnNotification.
                val revokedVpnResult = call.argument<Any?>("revokedVpnNotification") as? Map<*, *>
                val revokedVpnJson =
                    revokedVpnResult?.let {
                        JSONObject(it)
                    }

                // Missing or wrongly typed string arguments become empty strings, and the photo
                // limits default to 5. For example, appLockMaxPhotos sent as the string "7" fails
                // the Int cast and becomes 5.
                val partnerId = call.argument<Any?>("partnerId") as? String ?: ""
                val appId = call.argument<Any?>("appId") as? String ?: ""
                val firebaseId = call.argument<Any?>("firebaseId") as? String ?: ""
                val clientId = call.argument<Any?>("clientId") as? String ?: ""
                val productIdWhitelist = call.argument<Any?>("productIdWhitelist") as? String ?: ""
                val appLockMaxPhotos = (call.argument<Any?>("appLockMaxPhotos") as? Int) ?: 5
                val antiTheftMaxPhotos = (call.argument<Any?>("antiTheftMaxPhotos") as? Int) ?: 5
                val typeLogin = call.argument<Any?>("typeLogin") as? String ?: ""

                // The reply is sent from the init callback, not from this method, which returns
                // true as soon as init has been started.
                service.init(
                    context,
                    partnerId,
                    appId,
                    firebaseId,
                    clientId,
                    productIdWhitelist,
                    appLockMaxPhotos,
                    antiTheftMaxPhotos,
                    typeLogin,
                    notificationSettings?.id,
                    notification,
                    createRevokedVpnNotification(
                        context,
                        moshi,
                        revokedVpnJson
                    )) { response: EvroVioResponse<Any, EvroVioError> ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // Each successful INITIALIZE calls subscribeEvents again with a fresh
                            // lambda that feeds emitEvent.
                            service.subscribeEvents { event ->
                                emitEvent(event)
                            }
                            result.success(true)
                            Logger.warn(
                                PluginTag.className + " initialize", "Initialization successful"
                            )
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(null), response.error.message, null
                            )
                            Logger.info(
                                PluginTag.className + " initialize", response.error.message
                            )
                        }
                    }
                }
                return true
            }

            EvrovioCommonMethods.GET_SUBSCRIPTION -> {
                // Inside the success callback, subscription features are fetched directly and
                // merged in by copy before serializing, so the JSON sent to Dart includes them.
                service.getSubscriptionInfo { response: EvroVioResponse<SubscriptionInfo, EvroVioError> ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            val subscriptionFeatures = service.getSubscriptionFeatures()
                            val subInfo = response.response.copy(subscriptionFeatures = subscriptionFeatures)
                            val json =
                                moshi.adapter(SubscriptionInfo::class.java).toJson(subInfo)
                            result.success(json)
                            Logger.warn(
                                PluginTag.className + " subscriptionFeatures",
                                subscriptionFeatures.toString()
                            )
                            Logger.warn(
                                PluginTag.className + " getSubscription",
                                json.toString()
                            )
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(null), response.error.message, null
                            )
                            Logger.info(
                                PluginTag.className + " getSubscription", response.error.message
                            )
                        }
                    }
                }
                return true
            }

            EvrovioCommonMethods.GET_SUBSCRIPTION_FEATURES -> {
                // Runs on Dispatchers.IO within the caller's scope, and the reply is sent from
                // that background thread. Any exception is reported as error code "0" with a fixed
                // message.
                externalScope.launch(Dispatchers.IO) {
                    try {
                        val features = service.getSubscriptionFeatures()
                        // Builds a Moshi adapter for List<String>, so the features are sent to
                        // Dart as a JSON array string.
                        val adapter = moshi.adapter<List<String>>(
                            Types.newParameterizedType(
                                List::class.java, String::class.java
                            )
                        )
                        val featuresJson = adapter.toJson(features.map { it })
                        result.success(featuresJson)
                        Logger.warn(
                            PluginTag.className + " " + method, "featuresJson: $featuresJson"
                        )
                    } catch (e: Exception) {
                        result.error("0", "Failed to resolve subscription features", null)
                        Logger.info(
                            PluginTag.className + " " + method, "features ERROR: $e"
                        )
                    }
                }
                return true
            }

            EvrovioCommonMethods.GET_ACCOUNT_INFO -> {
                service.getAccountInfo { response: EvroVioResponse<AccountInfo, EvroVioError> ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            val json =
                                moshi.adapter(AccountInfo::class.java).toJson(response.response)
                            result.success(json)
                            Logger.warn(
                                PluginTag.className + " getAccountInfo",
                                response.response.toString()
                            )
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(null),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                PluginTag.className + " getAccountInfo",
                                response.error.message
                            )
                        }
                    }
                }
                return true
            }

            EvrovioCommonMethods.CHECK_SUBSCRIPTION -> {
                // When no appId string is given, an empty string is passed to checkSubscription.
                val allFeatureString = ""
                var appIDString = allFeatureString
                val applicationID: String? = call.argument<Any?>("appId") as? String
                if (applicationID != null) {
                    appIDString = applicationID
                }
                service.checkSubscription(
                    appId = appIDString
                ) { response: EvroVioResponse<*, *> ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // The response is assumed to be a SubscriptionInfo. The callback's
                            // star-projected type leaves that check to this cast.
                            val json =
                                moshi.adapter(SubscriptionInfo::class.java)
                                    .toJson(response.response as SubscriptionInfo?)
                            result.success(json)
                            Logger.warn(
                                PluginTag.className + " " + method, json.toString()
                            )
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(null), response.error.message, null
                            )
                            Logger.info(
                                PluginTag.className + " " + method, response.error.message
                            )
                        }
                    }
                }
                return true
            }

            EvrovioCommonMethods.GET_USER_TOKEN -> {
                val userTokenString : String
                try {
                    // The success reply is sent before caching, so a caching failure cannot change
                    // what Dart receives. It is only logged inside cacheUserToken.
                    userTokenString = service.getUserToken()
                    result.success(userTokenString)
                    Logger.warn(
                        PluginTag.className + " getUserToken", "userToken resolved"
                    )
                    cacheUserToken(userToken = userTokenString, shouldResolveUserToken = false)
                }
                catch (e: Exception) {
                    result.error("0", "Failed to resolve user token", null)
                    Logger.info(
                        PluginTag.className + " getUserToken", "features ERROR: $e"
                    )
                }

                return true
            }

            EvrovioCommonMethods.HANDLE_PUSH -> {
                val payloadObj: Any? = call.argument<Any?>("payload")
                // The payload arrives from Dart as a map; it goes to the service as JSON. Anything
                // else is dropped silently, and the login state is returned in every case.
                if (payloadObj is Map<*, *>) {
                    service.handlePush(JSONObject(payloadObj))
                }
                // The reply is the login state from LoginHelper, not a result of handling the
                // push.
                result.success(LoginHelper.isLoggedIn())
                return true
            }

            EvrovioCommonMethods.UPDATE_NOTIFICATIONS_PERMISSION_BY_USER -> {
                // A missing or non-Boolean value is ignored, and the call still answers true.
                val areNotificationsEnabledObj: Boolean? = call.argument<Any?>("areNotificationsEnabled") as? Boolean
                Logger.warn(PluginTag.className, "Settings updateNotificationsPermissionByUser: $areNotificationsEnabledObj")

                if (areNotificationsEnabledObj != null) {
                    evrovioNotificationsManager.updateNotificationsPermissionByUser(areNotificationsEnabledObj)
                }

                result.success(true)
                return true
            }

            EvrovioCommonMethods.GET_PLUGIN_INFO -> {
                // A fixed string literal that is returned as-is and never queried from the SDK.
                val pluginInfo = "SDK Ver:2.1.730; Plugin Ver:1.0-SNAPSHOT:209"
                result.success(pluginInfo)
                return true
            }

            EvrovioCommonMethods.IS_ANDROID_PROCESS_RUNNING -> {
                // Without a string argument the check uses an empty process name, so the target
                // becomes "<package>:".
                var processNameString = ""
                val processNameObj: Any? = call.argument<Any?>("processName")
                if (processNameObj is String) {
                    processNameString = processNameObj
                }
                result.success(isProcessRunning(processName = processNameString))
                return true
            }

            EvrovioCommonMethods.REGISTER_FOR_PUSH_NOTIFICATIONS -> {
                var pushNotificationsConfigJsonString: String?
                val pushNotificationsConfigObj: Any? = call.argument<Any?>("pushNotificationsConfig")
                // The Dart map is turned into a JSON string and parsed by Moshi into the typed
                // PushNotificationsConfig. A parse failure is logged and leaves the config null.
                val pushNotificationsConfigAndroid =
                    pushNotificationsConfigObj as? Map<*, *>
                pushNotificationsConfigJsonString =
                    pushNotificationsConfigAndroid?.let {
                        JSONObject(it).toString()
                    }

                Logger.warn(PluginTag.className, "PushNotificationsConfig json string: $pushNotificationsConfigJsonString")

                var pushNotificationsConfig: PushNotificationsConfig? = null
                if (pushNotificationsConfigJsonString != null) {
                    try {
                        pushNotificationsConfig =
                            moshi.adapter(PushNotificationsConfig::class.java)
                                .fromJson(pushNotificationsConfigJsonString)
                    } catch (e: Exception) {
                        Logger.error(PluginTag.className, "PushNotificationsConfig parse error", e)
                    }
                }

                // Exactly one reply is sent, because this check and the one at 637 cover opposite
                // cases: true after registering the config and its destinations, false when no
                // valid config was given.
                if (pushNotificationsConfig != null) {
                    evrovioPushNotificationsManager.registerPushNotifications(pushNotificationsConfig)
                    val pushDestinations = pushNotificationsConfig.pushDestinations.toList()
                    service.registerPushDestinations(pushDestinations)
                    result.success(true)
                }

                if (pushNotificationsConfig == null) {
                    result.success(false)
                }

                return true
            }

            EvrovioCommonMethods.SYNC_KEEP_ALIVE_PING_INPUT_DATA_AND_STATE_FOR_ANDROID -> {
                // Missing values become empty strings for the bundle id and subscription state,
                // while the service id stays null. The keep-alive service always receives all
                // three, and the call always answers true.
                var appBundleIdValue = ""
                val appBundleIdObj: Any? = call.argument<Any?>("appBundleId")
                if (appBundleIdObj is String) {
                    appBundleIdValue = appBundleIdObj
                }

                var subscriptionStateValue = ""
                val subscriptionStateObj: Any? = call.argument<Any?>("subscriptionState")
                if (subscriptionStateObj is String) {
                    subscriptionStateValue = subscriptionStateObj
                }
                val subscriptionServiceIdObj: Any? = call.argument<Any?>("subscriptionServiceId")
                var subscriptionServiceId: String? = null
                if (subscriptionServiceIdObj is String) {
                    subscriptionServiceId = subscriptionServiceIdObj
                }

                keepAliveService.syncKeepAlivePingInputData(
                    appBundleIdValue,
                    subscriptionStateValue,
                    subscriptionServiceId
                )
                result.success(true)

                return true
            }

            EvrovioCommonMethods.GET_DEVICE_ID -> {
                try {
                    // If the service throws, Dart receives an empty string as a success rather
                    // than an error, and the device id cache is left as it was.
                    val deviceId = service.getDeviceId()
                    result.success(deviceId)
                    cacheDeviceId(deviceId)
                } catch (e: Exception) {
                    result.success("")
                }
                return true
            }

            EvrovioCommonMethods.REQUEST_SET_AUTOFILL_SERVICE -> {
                requestAutofillService(activity, result)
                return true
            }

            EvrovioCommonMethods.CHECK_IS_AUTOFILL_SUPPORTED -> {
                // getSystemService can return null when the system has no autofill service, and
                // that case is answered as false.
                val afm = context.getSystemService(AutofillManager::class.java)
                result.success(afm?.isAutofillSupported ?: false)
                return true
            }

            EvrovioCommonMethods.CHECK_IS_AUTOFILL_SERVICE_ENABLED -> {
                val afm = context.getSystemService(AutofillManager::class.java)
                result.success(afm?.hasEnabledAutofillServices() ?: false)
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * For the codes it owns it answers the stored pending result with whether the activity
     * returned RESULT_OK. It then clears the field so the same result is never answered twice, and
     * returns true. Other request codes return false and leave the pending results untouched.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Bundle?
    ): Boolean {

        when (requestCode) {
            REQUEST_CODE_PERMISSION_GRANTED -> {
                pendingPermissionResult?.success(resultCode == Activity.RESULT_OK)
                pendingPermissionResult = null
                return true
            }

            REQUEST_CODE_ENABLE_AUTOFILL -> {
                pendingAutofillResult?.success(resultCode == Activity.RESULT_OK)
                pendingAutofillResult = null
                return true
            }

            else -> return false
        }
    }

    /**
     * Holds the reply for an open autofill settings screen. requestAutofillService sets it, and
     * onActivityResult answers and clears it.
     */
    private var pendingAutofillResult: MethodChannel.Result? = null

    private var pendingPermissionResult: MethodChannel.Result? = null

}
