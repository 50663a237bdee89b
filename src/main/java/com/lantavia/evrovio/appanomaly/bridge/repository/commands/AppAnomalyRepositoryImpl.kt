/*
 * Routes Flutter method-channel calls for the anomaly-detection feature to the AppAnomalyManager
 * and sends each outcome back through the channel result. resolveMethodCall maps the call's method
 * name to an AppAnomalyMethods value and starts the matching asynchronous service request. The
 * reply is sent inside that request's callback: a success value is either passed through, replaced
 * by true, or turned into a JSON string array with Moshi, and an error becomes a channel error
 * whose code comes from errorCodeResolver. The two settings methods instead store the given map as
 * JSON through the settings service and reply at once. The Boolean return tells the caller whether
 * this repository took the call.
 */
package com.lantavia.evrovio.appanomaly.bridge.repository.commands

import app.anomaly.AppAnomalyManager
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppAnomalyErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppAnomalyRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.AppAnomalyMethods
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * errorCodeResolver is internal rather than private, so other code in the same module can reach
 * it; the other three dependencies are used only by resolveMethodCall.
 */
class AppAnomalyRepositoryImpl(
    private val service: AppAnomalyManager,
    private val moshi: Moshi,
    internal val errorCodeResolver: AppAnomalyErrorCodeResolver,
    private val settingsService: AppAnomalySettingsService
) : AppAnomalyRepository {

    /**
     * For service commands, true is returned as soon as the request is started, before its
     * callback runs, so the result is answered later from that callback and not by this return.
     */
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val type = AppAnomalyMethods.fromString(call.method)

        // An unrecognised method name returns false without touching result, leaving the reply to
        // whoever called this method.
        if (type == AppAnomalyMethods.NOT_SUPPORTED) {
            return false
        }

        when (type) {
            AppAnomalyMethods.CMD_GET_EXCEPTIONS -> {
                // The exception list is sent to Dart as one JSON string rather than a native list;
                // for example, a response holding "com.a" and "com.b" becomes the string
                // ["com.a","com.b"].
                service.getExceptions {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // Types.newParameterizedType supplies the String element type, which
                            // Moshi needs at runtime because generic types are erased; a new
                            // adapter is looked up on each successful reply.
                            val adapter: JsonAdapter<MutableList<String>> = moshi.adapter(
                                Types.newParameterizedType(
                                    MutableList::class.java,
                                    String::class.java
                                )
                            )
                            result.success(adapter.toJson(it.response.toMutableList()))
                        }
                        is EvroVioResponse.Error -> {
                            // The code comes from getCode with this class's resolver, the error
                            // message is sent as the channel message, and no details object is
                            // attached.
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_GET_MISSING_PERMISSIONS -> {
                // Unlike the other service commands, the error branch here only answers the
                // channel and writes no log entry.
                service.getMissingPermissions {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            val adapter: JsonAdapter<MutableList<String>> = moshi.adapter(
                                Types.newParameterizedType(
                                    MutableList::class.java,
                                    String::class.java
                                )
                            )
                            // Each permission item is reduced to its name before encoding, so Dart
                            // receives only names; two items named A and B become ["A","B"].
                            result.success(adapter.toJson(it.response.map { item -> item.name }
                                .toMutableList()))
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_IS_AVAILABLE -> {
                service.isAvailable {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // The service's value is passed through unchanged, so its type on the
                            // Dart side is whatever isAvailable reports.
                            result.success(it.response)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_ENABLE -> {
                service.enable {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // Any payload the enable call returns is ignored; a successful call is
                            // always reported as true.
                            result.success(true)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_DISABLE -> {
                service.disable {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // As with enable, success is always reported as true whatever the
                            // service returned.
                            result.success(true)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_IS_FEATURE_ON -> {
                service.isFeatureOn {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // The service's value is passed through unchanged.
                            result.success(it.response)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_ADD_EXCEPTION -> {
                // A missing or non-String argument falls back to an empty string, and that value
                // is still passed to the service rather than rejected here.
                val packageName = call.argument<Any>("packageName") as? String ?: ""
                service.addException(packageName) {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            result.success(true)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.CMD_REMOVE_EXCEPTION -> {
                // Same argument handling as addException: anything other than a String becomes an
                // empty string.
                val packageName = call.argument<Any>("packageName") as? String ?: ""
                service.removeException(packageName) {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            result.success(true)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver), it.error.message, null
                            )
                            Logger.error(
                                "${PluginTag.getClassName()} $type", it.error.message
                            )
                        }
                    }
                }
            }

            AppAnomalyMethods.SETUP_APP_ANOMALY_EVENT_OVERLAY_SETTINGS -> {
                // Only a Map argument is accepted; any other type, or a missing key, makes
                // settings null and nothing is saved.
                val settings = call.argument<Any>("settings") as? Map<*, *>

                if (settings != null) {
                    // JSONObject converts the map's entries to JSON, and its string form is what
                    // gets stored, together with the false flag.
                    val settingsJson = JSONObject(settings)
                    settingsService.saveAppAnomalyEventOverlaySettings(
                        settingsJson.toString(), false
                    )
                }

                // true is sent even when nothing was saved, so Dart cannot tell a stored setting
                // from an ignored argument.
                result.success(true)
            }

            AppAnomalyMethods.SETUP_APP_ANOMALY_THREATS_DETECTED_NOTIFICATIONS_SETTINGS -> {
                // Handled the same way as the overlay settings branch, but stored through the
                // threats-detected notifications setter.
                val settings = call.argument<Any>("settings") as? Map<*, *>

                if (settings != null) {
                    val settingsJson = JSONObject(settings)
                    settingsService.saveAppAnomalyThreatsDetectedNotificationsSettings(
                        settingsJson.toString(), false
                    )
                }

                result.success(true)
            }

            else -> {
                // Catches any AppAnomalyMethods value that no branch above names and reports it as
                // unhandled, the same as NOT_SUPPORTED.
                return false
            }
        }

        // true means only that the call was accepted; for service commands the reply may still be
        // pending.
        return true
    }
}
