/*
 * Handles Flutter method-channel calls for scam-alert scanning. The method name is mapped to a
 * ZenlaVexMethods value, and the call is then sent to ScamAlertCommandsService, to the settings
 * service or to a manifest permission check. Service calls reply from their callback, which
 * receives an EvroVioResponse. A Success answers the MethodChannel.Result, and an Error answers it
 * with a code from getCode using the injected resolver plus the error message. Settings calls
 * store map arguments as JSON strings and answer true at once.
 */
package com.lantavia.evrovio.zenlavex.bridge.repository.commands

import app.evrovio.hasSmsPermission
import android.content.Context
import android.content.pm.PackageManager
import app.evrovio.Logger
import app.evrovio.PluginTag.className
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ZenlaVexErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ZenlaVexRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.ZenlaVexMethods
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import services.ScamAlertCommandsService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * @suppress
 */
internal class ZenlaVexRepositoryImpl(
    private val context: Context,
    private val service: ScamAlertCommandsService,
    private val moshi: Moshi,
    private val settingsService: ZenlaVexSettingsService,
    private val errorCodeResolver: ZenlaVexErrorCodeResolver,
) : ZenlaVexRepository {


    /**
     * The return value tells whether the call was taken, not whether a reply was sent. For
     * service-backed methods, result is answered later inside the callback, and each branch there
     * answers it once.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        when (ZenlaVexMethods.fromString(call.method)) {
            ZenlaVexMethods.GET_MISSING_PERMISSIONS -> {
                service.getMissingPermissions {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // The permission list is encoded as a JSON array string, so the Dart
                            // side receives a String rather than a list.
                            val adapter =
                                moshi.adapter<List<String>>(
                                    Types.newParameterizedType(
                                        List::class.java,
                                        String::class.java
                                    )
                                )
                            // A null response becomes an empty list and is sent as "[]". Otherwise
                            // the name of each entry is sent, so two missing permissions give a
                            // two-element array of their names.
                            result.success(adapter.toJson(it.response.orEmpty().map { it.name }))
                        }
                        is EvroVioResponse.Error -> {
                            // Unlike the other service branches, this error path writes no log
                            // entry.
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                        }
                    }
                }
            }
            ZenlaVexMethods.GET_NOTIFICATION_SCAN_STATUS -> {
                service.getNotificationScanStatus {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(it.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            // The log tag is className followed by the method name, and the entry
                            // is written after the error reply.
                            Logger.error(className + " GET_NOTIFICATION_SCAN_STATUS", it.error.message)
                        }
                    }
                }
            }
            ZenlaVexMethods.GET_SMS_SCAN_STATUS -> {
                service.getSmsScanStatus {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(it.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.error(className + " GET_SMS_SCAN_STATUS", it.error.message)
                        }
                    }
                }
            }
            ZenlaVexMethods.SET_NOTIFICATION_SCAN_STATUS -> {
                // If status is missing, null or not a Boolean, the service receives false and the
                // call is not rejected.
                val status: Boolean = call.argument<Any?>("status") as? Boolean ?: false
                Logger.debug(className + " SET_NOTIFICATION_SCAN_STATUS", "status: $status")
                // Success answers true and ignores any payload in the response.
                service.setNotificationScanStatus(status) {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.error(className + " SET_NOTIFICATION_SCAN_STATUS", it.error.message)
                        }
                    }
                }
            }
            ZenlaVexMethods.SET_SMS_SCAN_STATUS -> {
                // Non-Boolean or absent status falls back to false, as in the notification branch.
                val status: Boolean = call.argument<Any?>("status") as? Boolean ?: false
                Logger.debug(className + " SET_SMS_SCAN_STATUS", "status: $status")
                service.setSmsScanStatus(status) {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.error(className + " SET_SMS_SCAN_STATUS", it.error.message)
                        }
                    }
                }
            }
            ZenlaVexMethods.SETUP_THREAT_URL_ALERT_OVERLAY_SETTINGS -> {
                // A missing or non-map settings argument stores nothing, yet the call still
                // answers true.
                val settings: Map<*, *>? = call.argument<Any?>("settings") as? Map<*, *>
                settings?.let {
                    // The map is serialised with JSONObject and saved as one string, with false as
                    // the second argument.
                    settingsService.saveZenlaVexThreatRaltaNiaOverlaySettings(
                        JSONObject(it).toString(), false
                    )
                }
                // The reply does not depend on whether anything was saved.
                result.success(true)
            }
            ZenlaVexMethods.SETUP_THREAT_URL_ALERT_NOTIFICATION_SETTINGS -> {
                val settings: Map<*, *>? = call.argument<Any?>("settings") as? Map<*, *>
                settings?.let {
                    // Same conversion and flag as the overlay branch, only stored through the
                    // notification settings method.
                    settingsService.saveZenlaVexThreatUrlNotificationSettings(
                        JSONObject(
                            it
                        ).toString(), false
                    )
                }
                result.success(true)
            }
            ZenlaVexMethods.HAS_SMS_PERMISSION_IN_MANIFEST -> {
                // Answers synchronously with the Boolean from hasSmsPermission for the injected
                // context.
                result.success(hasSmsPermission(context))
            }
            // Both NOT_SUPPORTED and any other value return false without touching result.
            ZenlaVexMethods.NOT_SUPPORTED -> return false
            else -> return false
        }

        // Reached by every handled branch, including those whose reply is still pending in a
        // service callback.
        return true
    }

}
