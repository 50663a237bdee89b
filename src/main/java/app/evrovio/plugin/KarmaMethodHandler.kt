/*
 * Routes method-channel calls whose names KarmaMethods recognises to the KarmaAnalytics service
 * and answers each one through the MethodChannel.Result. Map arguments, such as the config and
 * circuit breaker events, are turned into JSON text with JSONObject and then parsed by Moshi
 * adapters. A parse failure becomes an error reply with code "-1". When isFlutterCall is true,
 * init and collection-state calls are also written to SettingsStore before they are applied.
 * Missing or wrongly typed scalar arguments fall back to "" or false instead of failing the call.
 */
package app.evrovio.plugin

import android.content.Context
import app.auth.login.KarmaAnalytics
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.offline.events.SettingsStore
import com.bd.android.shared.cloudguardian.CircuitBreakerEvent
import com.lantavia.evrovio.model.method.commands.KarmaMethods
import com.lantavia.karma.KarmaConfig
import com.squareup.moshi.Moshi
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * Holds no state of its own; every call reads its arguments fresh from the MethodCall, and the
 * service, Moshi and SettingsStore are shared with whoever built the handler.
 */
class KarmaMethodHandler(
    private val service: KarmaAnalytics,
    private val context: Context,
    private val moshi: Moshi,
    private val settingsStoreManager: SettingsStore
) : LegacyMethodHandler {
    /**
     * Returns false when the name is not handled, otherwise true. True is returned as soon as the
     * work is started, so for init and dispose the reply arrives later from the service callback.
     */
    override fun handleMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        isFlutterCall: Boolean
    ): Boolean {
        val method = KarmaMethods.fromString(call.method)

        // Unknown method names are rejected here, before any argument is read or any setting is
        // saved.
        if (method == KarmaMethods.NOT_SUPPORTED) {
            return false
        }
        when (method) {
            KarmaMethods.INIT_KARMA -> {
                // The karma config is stored only for calls coming from Flutter
                if (isFlutterCall) {
                    // The save happens before parsing, so a config that fails to parse below is
                    // still stored.
                    settingsStoreManager.saveKarmaConfig(call)
                }
                val karmaSettings = try {
                    // A missing or non-map argument becomes an empty JSONObject, "{}", so whether
                    // any config comes out then depends only on the KarmaConfig adapter.
                    val karmaObject = call.argument<Any>("karmaConfig") as? Map<*, *>
                    val jsonObject = if (karmaObject != null) JSONObject(karmaObject) else JSONObject()
                    Logger.warn("${PluginTag.className} initKarma karmaConfig", jsonObject.toString())
                    val adapter = moshi.adapter(KarmaConfig::class.java)
                    // Any exception from JSONObject or Moshi is caught below and turned into null,
                    // so a bad config never escapes as a thrown error.
                    adapter.fromJson(jsonObject.toString())
                } catch (e: Exception) {
                    Logger.error("${PluginTag.className} initKarma ", "initKarma parse error", e)
                    null
                }
                // A null here covers both a caught exception and an adapter that returned null;
                // both give the same "Invalid KarmaConfig" error.
                if (karmaSettings != null) {
                    // Only a real Boolean counts, so a string "true" or a missing key leaves
                    // isDebug false.
                    val isDebug = call.argument<Any>("isStaging") as? Boolean ?: false
                    // The Flutter Result must be answered once, and here that happens only inside
                    // this callback, with success(true) or error "-1".
                    service.initKarma(context, karmaSettings, isDebug) { it ->
                        if (it) {
                            result.success(true)
                            Logger.warn("${PluginTag.className} initKarma", "Karma Initialization successful")
                        } else {
                            result.error("-1", "Karma Initialization failed", null)
                            Logger.info("${PluginTag.className} initKarma", "Karma Initialization failed")
                        }
                    }
                } else {
                    result.error("-1", "Karma Invalid KarmaConfig", null)
                    Logger.info("${PluginTag.className} initKarma", "Karma Invalid KarmaConfig")
                }
            }
            KarmaMethods.DISPOSE_KARMA -> {
                // Like init, the reply depends on the callback's Boolean and is sent only when the
                // service calls back.
                service.disposeKarma {
                    if (it) {
                        result.success(true)
                        Logger.warn("${PluginTag.className} disposeKarma", "Karma Dispose successful")
                    } else {
                        result.error("-1", "Karma Dispose failed", null)
                        Logger.info("${PluginTag.className} disposeKarma", "Karma Dispose failed")
                    }
                }
            }
            KarmaMethods.FLUSH_KARMA -> {
                // flush() reports no outcome, so the reply is success(true) whenever it returns
                // without throwing.
                service.flush()
                Logger.warn("${PluginTag.className} flushKarma", "Karma flush successful")
                result.success(true)
            }
            KarmaMethods.IS_KARMA_REPORTS_ENABLED -> {
                val isKarmaReportsEnabled = service.isReportsEnabled
                // Replies with whatever value isReportsEnabled holds at this moment.
                result.success(isKarmaReportsEnabled)
                Logger.warn("${PluginTag.className} isKarmaReportsEnabled", "Karma isKarmaReportsEnabled: $isKarmaReportsEnabled")
            }
            KarmaMethods.ON_CIRCUIT_BREAKER_EVENT -> {
                // Circuit breaker events arrive serialized as a map and are parsed through JSON.
                val cbEvent = try {
                    // The event is parsed the same way as the init config, with an absent argument
                    // becoming "{}" and exceptions becoming null.
                    val karmaObject = call.argument<Any>("event") as? Map<*, *>
                    val jsonObject = if (karmaObject != null) JSONObject(karmaObject) else JSONObject()
                    Logger.warn("${PluginTag.className} onCircuitBreakerEvent eventJson", jsonObject.toString())
                    val adapter = moshi.adapter(CircuitBreakerEvent::class.java)
                    adapter.fromJson(jsonObject.toString())
                } catch (e: Exception) {
                    Logger.error("${PluginTag.className} onCircuitBreakerEvent ", "onCircuitBreakerEvent parse error", e)
                    null
                }

                if (cbEvent != null) {
                    service.onCircuitBreakerEvent(cbEvent)
                    result.success(true)
                    // describeThrottlingEvent is called with service as the receiving scope, and
                    // only after the event has been handed to the service and the reply sent.
                    Logger.warn("${PluginTag.className} onCircuitBreakerEvent parsed event object", with(service) { cbEvent.describeThrottlingEvent() })
                } else {
                    result.error("-1", "Karma Invalid CircuitBreakerEvent", null)
                    Logger.info("${PluginTag.className} onCircuitBreakerEvent", "Karma Invalid CircuitBreakerEvent")
                }
            }
            KarmaMethods.SET_KARMA_ANALYTICS_COLLECTION_ENABLED -> {
                if (isFlutterCall) {
                    // As with init, the raw call is stored before the state is applied.
                    settingsStoreManager.saveKarmaAnalyticsCollectionState(call)
                }
                // A missing or non-Boolean state turns collection off, so {"state": "true"} as a
                // string disables it.
                val enabled = call.argument<Any>("state") as? Boolean ?: false
                service.setAnalyticsEnabled(enabled)
                result.success(true)
                Logger.warn(
                    "${PluginTag.className} setKarmaAnalyticsCollectionEnabled ",
                    "incoming state: $enabled"
                )
            }
            KarmaMethods.TRACK_EVENT -> {
                // A missing name is passed on as "", and the cast of extra only checks that it is
                // a map, because generic types are erased at runtime.
                val eventName = call.argument<Any>("eventName") as? String ?: ""
                val extra = call.argument<Any>("extra") as? Map<String, String?>?
                val canSendEvenIfATARIsOff = call.argument<Any>("sendEvenIfAurOff") as? Boolean ?: false
                service.trackEvent(eventName, extra, canSendEvenIfATARIsOff)
                result.success(true)
                Logger.warn(
                    "${PluginTag.className} trackEvent ",
                    "trackEvent eventName: $eventName, extra: $extra, sendEvenIfAurOff: $canSendEvenIfATARIsOff"
                )
            }
            // Reads the same three arguments as TRACK_EVENT but passes them to trackEventNow
            // instead.
            KarmaMethods.TRACK_EVENT_NOW -> {
                val eventName = call.argument<Any>("eventName") as? String ?: ""
                val extra = call.argument<Any>("extra") as? Map<String, String?>?
                val canSendEvenIfATARIsOff = call.argument<Any>("sendEvenIfAurOff") as? Boolean ?: false
                service.trackEventNow(eventName, extra, canSendEvenIfATARIsOff)
                result.success(true)
                Logger.warn(
                    "${PluginTag.className} trackEventNow ",
                    "trackEventNow eventName: $eventName, extra: $extra, sendEvenIfAurOff: $canSendEvenIfATARIsOff"
                )
            }
            KarmaMethods.TRACK_SETTINGS_CHANGED -> {
                // Each of the six string fields falls back to "" independently, so a call that
                // carries only "feature" still reaches the service.
                val feature = call.argument<Any>("feature") as? String ?: ""
                val settingName = call.argument<Any>("settingName") as? String ?: ""
                val newValue = call.argument<Any>("settingNewValue") as? String ?: ""
                val reason = call.argument<Any>("reason") as? String ?: ""
                val oldValue = call.argument<Any>("settingOldValue") as? String ?: ""
                val source = call.argument<Any>("source") as? String ?: ""
                val canSendEvenIfATARIsOff =
                    call.argument<Any>("sendEvenIfAurOff") as? Boolean ?: false
                service.trackSettingsChanged(
                    feature,
                    settingName,
                    newValue,
                    reason,
                    oldValue,
                    source,
                    canSendEvenIfATARIsOff
                )
                result.success(true)
                Logger.warn(
                    "${PluginTag.className} trackEventNow ",
                    "trackSettingsChanged feature: $feature, settingName: $settingName, settingNewValue: $newValue, reason: $reason, settingOldValue: $oldValue, source: $source sendEvenIfAurOff: $canSendEvenIfATARIsOff"
                )
            }
            else -> {
                // Reached only by a KarmaMethods value that has no branch above; it reports the
                // call as not handled.
                return false
            }
        }
        return true
    }
}
