/*
 * A Flutter plugin exposes start, stop, detach and cached-credential calls on one method channel,
 * and tracks which engine and activity the background service may use. Engine attach sets the
 * application context and channel, and activity attach records the activity. START_SERVICE
 * publishes both through FlutterEngineCache and ActivityTracker so EvrovioSdkBackgroundService can
 * find them. Detaching removes those shared entries, but only if they still point at this plugin's
 * objects. Every service interaction is an Intent with an action string sent to the service;
 * activity results travel the same way.
 */
package com.lantavia.evrovio

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.offline.events.ActivityTracker
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.EncryptedPreferences
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService
import com.lantavia.evrovio.model.method.commands.BackgroundServiceMethods
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONObject

/**
 * Routes calls on the "evrovio_background_service" channel to EvrovioSdkBackgroundService and forwards
 * activity results with request codes from 5000 up.
 */
class EvrovioPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var backgroundServiceChannel : MethodChannel
    /**
     * Set in `onAttachedToEngine`; any channel call or activity result before that would hit an
     * uninitialized lateinit.
     */
    private lateinit var context: Context
    /**
     * Non-null only between activity attach and detach; START_SERVICE copies it into
     * ActivityTracker.
     */
    private var activity: Activity? = null
    /**
     * Engine offered to the service; cleared on every activity detach and restored from
     * `attachedEngine` on reattach.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Engine from the current plugin binding, kept across activity detaches and cleared only on
     * engine detach.
     */
    private var attachedEngine: FlutterEngine? = null

    companion object {
    }

    /**
     * Returns one Boolean per resolution attempt; a true entry means the call was answered through
     * `result` here, while false entries leave answering to `onMethodCall`.
     */
    private fun handleBackgroundServiceCall(call: MethodCall, result: MethodChannel.Result): List<Boolean> {
        Logger.warn(PluginTag.className, "resolveWithBackgroundService - service control")
        val resolverResults = mutableListOf<Boolean>()
        val method = BackgroundServiceMethods.fromString(call.method)
        // NOT_SUPPORTED also falls into the `else` branch below, so such a call yields two false
        // entries.
        if (method == BackgroundServiceMethods.NOT_SUPPORTED) {
            resolverResults.add(false)
        }

        when (method) {
            BackgroundServiceMethods.START_SERVICE -> {
                Logger.warn(PluginTag.className, "START_SERVICE - plugin method handling START")
                //save flutter engine to cache for the service
                Logger.warn(PluginTag.className, "START_SERVICE - save flutter engine to cache for service: $flutterEngine")
                // The service reads the engine back from the cache under this same key.
                FlutterEngineCache.getInstance().put("evrovio_background_isolate_flutter_engine", flutterEngine)
                //save activity to static param for the service
                Logger.warn(PluginTag.className, "START_SERVICE - save activity to static param for service: $activity")
                ActivityTracker.activity = activity
                ActivityTracker.activityClass = activity?.javaClass
                // A missing or non-map argument becomes a null extra; a map is turned into a
                // JSONObject and sent to the service as a JSON string.
                val permanentServiceNotificationSettingsMap = call.argument<Any>("permanentServiceNotificationSettings") as? Map<*, *>
                val permanentServiceNotificationSettings = if (permanentServiceNotificationSettingsMap != null) JSONObject(permanentServiceNotificationSettingsMap) else null
                val pushReceiverConfigMap = call.argument<Any>("pushReceiverConfig") as? Map<*, *>
                val pushReceiverConfig = if (pushReceiverConfigMap != null) JSONObject(pushReceiverConfigMap) else null
                val startIntent = Intent(context, EvrovioSdkBackgroundService::class.java).apply {
                    this.putExtra("permanentServiceNotificationSettings", permanentServiceNotificationSettings?.toString())
                    this.putExtra("pushReceiverConfig", pushReceiverConfig?.toString())
                    this.action = "ACTION_START_EVROVIO_SERVICE"
                }
                // `startService` delivers the action and extras to the service's `onStartCommand`.
                context.startService(startIntent)
                resolverResults.add(true)
                result.success(true)
                Logger.warn(PluginTag.className, "START_SERVICE - plugin method handling DONE")
            }
            BackgroundServiceMethods.STOP_SERVICE -> {
                val stopIntent = Intent(context, EvrovioSdkBackgroundService::class.java).apply {
                    this.action = "ACTION_STOP_EVROVIO_SERVICE"
                }
                // `stopService` stops the service by its component; the action set on this intent
                // is not delivered to `onStartCommand`.
                context.stopService(stopIntent)
                resolverResults.add(true)
                result.success(true)
            }
            BackgroundServiceMethods.DETACH_SERVICE_FROM_FOREGROUND -> {
                val detachIntent = Intent(context, EvrovioSdkBackgroundService::class.java).apply {
                    this.action = "ACTION_DETACH_EVROVIO_SERVICE_FROM_FOREGROUND"
                }
                // Sent with `startService`, so the service receives the detach action as a command
                // while it keeps running.
                context.startService(detachIntent)
                resolverResults.add(true)
                result.success(true)
            }
            BackgroundServiceMethods.GET_CACHED_USER_TOKEN -> {
                // Failure to open or read EncryptedPreferences answers the call with null instead
                // of an error.
                try {
                    val sharedPrefs = EncryptedPreferences(context)
                    val token = sharedPrefs.getString("user_token")
                    result.success(token)
                } catch (ex: Exception) {
                    Logger.warn(PluginTag.className, "GET_CACHED_USER_TOKEN - exception when getting from sharedPrefs - $ex")
                    result.success(null)
                } finally {
                    // Runs on both paths, so the call always counts as resolved and `onMethodCall`
                    // never also reports notImplemented.
                    resolverResults.add(true)
                }
            }
            BackgroundServiceMethods.GET_CACHED_DEVICE_ID -> {
                try {
                    val sharedPrefs = EncryptedPreferences(context)
                    val deviceId = sharedPrefs.getString("device_id")
                    result.success(deviceId)
                } catch (ex: Exception) {
                    Logger.warn(PluginTag.className, "GET_CACHED_DEVICE_ID - exception when getting from sharedPrefs - $ex")
                    result.success(null)
                } finally {
                    resolverResults.add(true)
                }
            }
            else -> {
                resolverResults.add(false)
            }
        }
        return resolverResults
    }

    /**
     * Compares by equality against this plugin's own activity and engine, so entries stored by a
     * different plugin instance stay in place. Both checks read the instance fields, so callers
     * must run this before nulling them.
     */
    private fun clearBackgroundServiceInteractionParams() {
        Logger.warn(PluginTag.className, "clearBackgroundServiceInteractionParams")

        val localActivity = activity
        if (localActivity != null) {
            if (localActivity == ActivityTracker.activity) {
                Logger.warn(PluginTag.className, "clearBackgroundServiceInteractionParams - clear static activity param used for normal service interactions")
                ActivityTracker.activity = null
            }
        }

        val localEngine = flutterEngine
        if (localEngine != null) {
            // Only the cached entry under the service key is checked and removed; other cached
            // engines are untouched.
            val cachedEngine = FlutterEngineCache.getInstance().get("evrovio_background_isolate_flutter_engine")
            if (localEngine == cachedEngine) {
                Logger.warn(PluginTag.className, "clearBackgroundServiceInteractionParams - clear cached engine used for normal service interactions")
                FlutterEngineCache.getInstance().remove("evrovio_background_isolate_flutter_engine")
            }
        }
    }

    /**
     * Replaces any earlier channel reference; `onDetachedFromEngine` removes the handler from the
     * current one.
     */
    private fun initBackgroundServiceChannel(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Logger.warn(PluginTag.className, "initBackgroundServiceChannel")
        backgroundServiceChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "evrovio_background_service")
        backgroundServiceChannel.setMethodCallHandler(this)
    }

    /**
     * Registered through `addActivityResultListener`, so it receives results for every request
     * code seen by the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Logger.warn(PluginTag.className, "onActivityResult - Plugin requestCode $requestCode, resultCode $resultCode, data $data")
        // request codes below 5000 belong to others and are not forwarded to the service
        if (requestCode < 5000) {
            Logger.warn(PluginTag.className, "onActivityResult - not handled requestCode: $requestCode, needs value greater than: 5000")
            return false
        }

        // Passes the codes plus all extras of the result intent to the service; a null intent or
        // null extras adds only the two codes.
        val intent = Intent(context, EvrovioSdkBackgroundService::class.java).apply {
            this.putExtra("requestCode", requestCode)
            this.putExtra("resultCode", resultCode)
            if (data != null) {
                val intentExtras = data.extras
                if (intentExtras != null) {
                    this.putExtras(intentExtras)
                }
            }
            action = "ACTION_ACTIVITY_RESULT_EVROVIO_SERVICE"
        }
        context.startService(intent)
        // Any code from 5000 up is forwarded, but only 5300 is reported as consumed. For example,
        // 5000 is forwarded and returns false, so other listeners still see it, while 5300 is
        // forwarded and returns true.
        return 5300 == requestCode
    }

    /**
     * Also used after configuration changes; restores `flutterEngine` from `attachedEngine`
     * because activity detach cleared it.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Logger.warn(PluginTag.className, "onAttachedToActivity")
        activity = binding.activity
        flutterEngine = attachedEngine
        Logger.warn(PluginTag.className, "onAttachedToActivity - for activity instance: $activity")
        // Without this registration `onActivityResult` would never be called.
        binding.addActivityResultListener(this)
        Logger.warn(PluginTag.className, "onAttachedToActivity - DONE")
    }

    /**
     * Stores the application context, not an activity, so later Intents stay valid after the
     * activity goes away.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Logger.warn(PluginTag.className, "onAttachedToEngine")
        context = flutterPluginBinding.applicationContext
        flutterEngine = flutterPluginBinding.flutterEngine
        attachedEngine = flutterEngine
        Logger.warn(PluginTag.className, "onAttachedToEngine - for flutter engine instance: $flutterEngine")
        initBackgroundServiceChannel(flutterPluginBinding)
        Logger.warn(PluginTag.className, "onAttachedToEngine - DONE")
    }

    override fun onDetachedFromActivity() {
        Logger.warn(PluginTag.className, "onDetachedFromActivity")
        // Must precede the nulling below, since the clearing compares these fields against the
        // shared entries.
        clearBackgroundServiceInteractionParams()
        Logger.warn(PluginTag.className, "onDetachedFromActivity - clear local plugin activity: $activity")
        Logger.warn(PluginTag.className, "onDetachedFromActivity - clear local plugin flutter engine: $flutterEngine")
        // flutterEngine is nulled here as well; reattaching restores it from the engine the plugin
        // is still attached to.
        activity = null
        flutterEngine = null
        Logger.warn(PluginTag.className, "onDetachedFromActivity - DONE")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Logger.warn(PluginTag.className, "onDetachedFromActivityForConfigChanges")
        // A configuration change clears the same shared entries as a full detach, so START_SERVICE
        // must run again before the service sees the new activity.
        onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Logger.warn(PluginTag.className, "onDetachedFromEngine")
        // Stops new channel calls reaching this instance before its state is cleared.
        backgroundServiceChannel.setMethodCallHandler(null)
        clearBackgroundServiceInteractionParams()
        Logger.warn(PluginTag.className, "onDetachedFromEngine - clear local plugin activity: $activity")
        Logger.warn(PluginTag.className, "onDetachedFromEngine - clear local plugin flutter engine: $flutterEngine")
        activity = null
        flutterEngine = null
        // Clearing `attachedEngine` as well means a later activity attach without a new engine
        // attach leaves `flutterEngine` null.
        attachedEngine = null
        Logger.warn(PluginTag.className, "onDetachedFromEngine - DONE")
    }

    /**
     * Collects results from the resolver and answers notImplemented only when none of them
     * resolved the call.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.warn(PluginTag.className, "onMethodCall - Plugin service control: ${call.method}")
        val resolverResults = mutableListOf<Boolean>()

        // Background service and its calls
        val resolverResultsService = handleBackgroundServiceCall(call, result)
        resolverResults.addAll(resolverResultsService)

        // Any single true entry marks the call as handled, whatever other entries hold.
        val resolvedMethod = resolverResults.firstOrNull { it == true }
        if (resolvedMethod == true) {
            Logger.warn(PluginTag.className, "onMethodCall - Plugin service control: : Resolved method: ${call.method}")
        } else {
            // Reached only when the resolver did not call `result`, so each call is answered
            // exactly once.
            result.notImplemented()
            Logger.info(PluginTag.className, "onMethodCall - Plugin service control: Unsupported method: ${call.method}")
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Logger.warn(PluginTag.className, "onReattachedToActivityForConfigChanges")
        // Same handling as a first attach, including registering this as an activity result
        // listener again.
        onAttachedToActivity(binding)
    }
}
