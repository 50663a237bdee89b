/*
 * Bridges Flutter method-channel calls to the BelbeDex command service and the BelbeDex settings
 * store. resolveMethodCall turns the incoming method name into a BelbeDexMethods value and picks a
 * branch. Each service branch starts an asynchronous service call and returns true at once; the
 * Result is answered later, inside the callback. Errors become a code from errorCodeResolver plus
 * the error message, and most error paths also write a log entry. The two settings branches write
 * the given map as a JSON string and answer success at once, without waiting on any callback.
 */
package com.lantavia.evrovio.belbedex.bridge.repository.commands

import belbedex.BelbeDexCommandsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.BelbeDexErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.BelbeDexRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.BelbeDexMethods
import com.lantavia.evrovio.model.method.commands.BelbeDexMethods.*
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.evrovio.Logger
import app.evrovio.PluginTag.className
import org.json.JSONObject

/**
 * Takes every collaborator through its constructor; errorCodeResolver is internal rather than
 * private, so other code in the same module can reach it.
 */
class BelbeDexRepositoryImpl(
    private val service: BelbeDexCommandsService,
    private val moshi: Moshi,
    internal val errorCodeResolver: BelbeDexErrorCodeResolver,
    private val settingsService: BelbeDexSettingsService,
) : BelbeDexRepository {

    /**
     * Returns true when this repository has taken ownership of answering result, and false when
     * the caller should handle or reject the call itself; in the false case result is left
     * untouched.
     */
    override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ): Boolean {
        // Method names that do not match a known value come back as NOT_SUPPORTED and are declined
        // here, before any argument is read.
        val method = BelbeDexMethods.fromString(call.method)
        if (method == BelbeDexMethods.NOT_SUPPORTED) {
            return false
        }

        when (method) {
            CMD_START -> {
                // The callback may run after this method has returned, so result must not be
                // answered anywhere else for this call.
                service.start { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            // The error code comes from the SDK error through errorCodeResolver;
                            // the details argument is always null, so Dart only gets the code and
                            // message.
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }
                // Returning true only means the call was accepted, not that the service succeeded;
                // the outcome arrives later through result.
                return true
            }
            CMD_STOP -> {
                service.stop { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }
                return true
            }
            CMD_IS_AVAILABLE -> {
                service.isAvailable { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }
                return true
            }

            CMD_IS_FEATURE_ON -> {
                service.isFeatureOn { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }
                return true
            }

            CMD_ADD_EXCEPTION -> {
                // A missing or non-string "url" argument becomes an empty string, which is still
                // passed on to the service rather than rejected here.
                val url = call.argument<Any?>("url") as? String ?: ""
                service.addException(url) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }
                return true
            }

            CMD_REMOVE_EXCEPTION -> {
                val url = call.argument<Any?>("url") as? String ?: ""
                service.removeException(url) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }
                return true
            }

            CMD_GET_EXCEPTIONS -> {
                service.getExceptions { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // Builds a Moshi adapter for List<String> on each successful reply, so
                            // the list crosses the channel as a single JSON array string such as
                            // ["a.com","b.org"].
                            val type = Types.newParameterizedType(List::class.java, String::class.java)
                            val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
                            val responseJson = adapter.toJson(response.response.map { it })
                            result.success(responseJson)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                            Logger.error("$className $method", response.error.message)
                        }
                    }
                }

                return true
            }

            CMD_GET_MISSING_PERMISSIONS -> {
                service.getMissingPermissions { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            val type = Types.newParameterizedType(List::class.java, String::class.java)
                            val adapter: JsonAdapter<List<String>> = moshi.adapter(type)
                            // Each missing permission is sent as its name, so an entry whose name
                            // is CAMERA ends up as "CAMERA" inside the JSON array.
                            val responseJson = adapter.toJson(response.response.map { it.name })
                            result.success(responseJson)
                        }
                        is EvroVioResponse.Error -> {
                            // Answers with the error code and message only; unlike the other
                            // branches, this one writes no log entry.
                            result.error(response.error.getCode(errorCodeResolver), response.error.message, null)
                        }
                    }
                }

                return true
            }
            
            SETUP_THREAT_URL_ALERT_OVERLAY_SETTINGS -> {
                // A missing or non-map "settings" argument gives null, which skips saving
                // entirely.
                val settings = (call.argument<Any?>("settings") as? Map<*, *>)
                settings?.let {
                    // JSONObject builds its JSON from the map's entries, and the store receives
                    // the result as a string.
                    val settingsJson = JSONObject(it)
                    settingsService.saveBelbeDexThreatRaltaNiaOverlaySettings(settingsJson.toString(), false)
                }
                // Success is sent whether or not anything was saved, so Dart cannot tell a skipped
                // save from a real one.
                result.success(true)
                return true
            }
            
            SETUP_THREAT_URL_ALERT_NOTIFICATION_SETTINGS -> {
                val settings = (call.argument<Any?>("settings") as? Map<*, *>)
                settings?.let {
                    val settingsJson = JSONObject(it)
                    // Same flow as the overlay branch, but the JSON goes to the notification
                    // settings entry.
                    settingsService.saveBelbeDexThreatUrlNotificationSettings(settingsJson.toString(), false)
                }
                result.success(true)
                return true
            }

            else -> return false
        }
    }

}
