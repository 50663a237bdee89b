/*
 * Bridges Flutter method-channel calls for the app lock feature to the AppLockManager service.
 * resolveMethodCall turns the incoming method name into an AppLockMethods entry and reads any
 * arguments from the call. It then invokes the matching service method and answers the
 * MethodChannel.Result from that method's callback: with the plain value or true on success, with
 * a Moshi-built JSON string for collections, and with result.error carrying a resolved code on
 * failure. Notification settings are the one branch that goes to AppLockSettingsService instead,
 * and that branch answers without waiting for a callback. Object-shaped arguments become typed
 * objects through a private extension that round-trips them through JSON, and a false return tells
 * the caller that the method name was not claimed here.
 */
package com.lantavia.evrovio.applock.bridge.repository.commands

import android.net.wifi.WifiInfo
import app.lock.AppLockManager
import com.lantavia.applock.sdk.commands.AppDetails
import com.lantavia.applock.sdk.commands.BluetoothDevice
import com.lantavia.applock.sdk.commands.LockMode
import com.lantavia.applock.sdk.commands.TrustedWifi
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppLockErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppLockRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.AppLockMethods
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.PhotoDetails
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.evrovio.Logger
import app.evrovio.PluginTag
import org.json.JSONObject

/**
 * Holds four dependencies. The AppLockManager serves every branch except notification settings,
 * which use the settings service. Moshi both encodes collection results and decodes object
 * arguments. Every service error branch passes the resolver to getCode to turn a service error
 * into the channel's error code string. The class keeps no mutable state of its own, so each call
 * is handled independently of earlier ones.
 */
class AppLockRepositoryImpl(
    private val service: AppLockManager,
    private val settingsService: AppLockSettingsService,
    private val moshi: Moshi,
    internal val errorCodeResolver: AppLockErrorCodeResolver
) : AppLockRepository {
    /**
     * Turns a map argument into an object of type argType by going map, then JSONObject, then
     * string, then Moshi. Any exception during conversion or parsing is logged and yields null.
     * Callers therefore cannot tell a missing argument from a malformed one.
     */
    private fun <T> MethodCall.extractObjectArgFromMethodCall(
        argKey: String,
        argType: Class<T>
    ): T? {
        return try {
            // A missing key, a null value or a value that is not a map is replaced by an empty
            // JSONObject, so Moshi is still asked to parse "{}". Whether that gives an object,
            // null or an exception is left to the adapter for argType.
            val argumentJson =
                (this.argument<Any>(argKey) as? Map<*, *>)?.let { JSONObject(it) } ?: JSONObject()
            // Logged before parsing, so the logged text is exactly the JSON string that Moshi
            // receives on the next step.
            Logger.warn(
                "${PluginTag.className} extractObjectArgFromMethodCall $argKey",
                argumentJson.toString(),
            )
            // The adapter is looked up from the runtime class passed in. The input is always the
            // text of a JSONObject, so Moshi never sees a bare JSON null here.
            moshi.adapter<T>(argType).fromJson(argumentJson.toString())
        } catch (e: Exception) {
            Logger.error(
                PluginTag.className,
                "extractObjectArgFromMethodCall $argKey parse error",
                e
            )
            // The Bluetooth branches turn this null into a "deviceNotProvided" error, while the
            // trusted Wi-Fi branch hands it to the service unchanged.
            null
        }
    }

    /**
     * Handles one channel call. It returns false without touching result when the name is not
     * handled here, so the caller can offer the call elsewhere. It returns true once a branch has
     * taken charge, even though most branches answer result later from a service callback. Every
     * handled path answers result exactly once, with either success or error.
     */
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val method = AppLockMethods.fromString(call.method)
        // Checked before the when so unsupported names leave early. The else arm at the end also
        // returns false for any enum entry without a branch here.
        if (method == AppLockMethods.NOT_SUPPORTED) {
            return false
        }
        when (method) {
            AppLockMethods.GET_MISSING_PERMISSIONS -> {
                // The service answers through a callback with an EvroVioResponse. The when covers
                // Success and Error, and the same shape repeats in every service-backed branch
                // below.
                service.getMissingPermissions { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // Types.newParameterizedType builds the List<String> type so Moshi
                            // selects its list adapter. For two permissions named A and B the
                            // result is the string ["A","B"], and an empty list gives "[]". The
                            // Dart side must decode this string itself.
                            val listJson = moshi.adapter<List<String>>(
                                Types.newParameterizedType(
                                    List::class.java, String::class.java
                                )
                            ).toJson(response.response.map { it.name })
                            result.success(listJson)
                        }

                        is EvroVioResponse.Error -> result.error(
                            response.error.getCode(errorCodeResolver),
                            response.error.message,
                            null
                        )
                    }
                }
            }

            AppLockMethods.IS_PIN_SET -> {
                // The value is forwarded as the service gives it, without JSON encoding, so it
                // must be a type the channel's codec can carry. Errors are answered but not
                // logged.
                service.isPinSet { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> result.error(
                            response.error.getCode(errorCodeResolver),
                            response.error.message,
                            null
                        )
                    }
                }
            }

            AppLockMethods.SET_PIN -> {
                // A missing pin, or one sent as a non-string value such as a number, becomes the
                // empty string and is still passed to setPin. Rejecting it is left to the service.
                val pin = (call.argument<Any>("pin") as? String) ?: ""
                // Setters answer true on success rather than echoing a value, and on error they
                // log the message at info level after answering. The same pattern repeats for
                // every setter below.
                service.setPin(pin) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                PluginTag.className,
                                "setPin error: ${response.error.message}"
                            )
                        }
                    }
                }
            }

            // Forwards the service's value unchanged. Like the PIN check, this getter does not log
            // its errors.
            AppLockMethods.GET_SNAP_PHOTO_STATUS -> {
                service.getSnapPhotoStatus { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> result.error(
                            response.error.getCode(errorCodeResolver),
                            response.error.message,
                            null
                        )
                    }
                }
            }

            AppLockMethods.SET_SNAP_PHOTO_STATUS -> {
                // as? Boolean turns a missing or non-boolean flag into false, so a call without
                // the argument switches the feature off. For example, enabled sent as the string
                // "true" also disables it.
                val enabled = call.argument<Any>("enabled") as? Boolean ?: false
                service.setSnapPhotoStatus(enabled) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                PluginTag.className,
                                "setSnapPhotoStatus error: ${response.error.message}",
                            )
                        }
                    }
                }
            }

            // From this getter on, every getter logs the error message after answering, which the
            // three getters above do not.
            AppLockMethods.GET_UPLOAD_PHOTO_STATUS -> {
                service.getUploadPhotosStatus { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getUploadPhotoStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.SET_UPLOAD_PHOTO_STATUS -> {
                val enabled = call.argument<Any>("enabled") as? Boolean ?: false
                service.setUploadPhotosStatus(enabled) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} setUploadPhotoStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_USE_BIOMETRICS -> {
                service.getUseBiometrics { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getUseBiometrics",
                                response.error.message
                            )
                        }
                    }
                }
            }

            // Uses the same defaulting as the other flags: an absent enabled value turns
            // biometrics off.
            AppLockMethods.SET_USE_BIOMETRICS -> {
                val enabled = call.argument<Any>("enabled") as? Boolean ?: false
                service.setUseBiometrics(enabled) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} setUseBiometrics",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.DELETE_SAVED_PHOTO -> {
                // A missing file name becomes the empty string and is still passed through, so the
                // service decides what deleting it means.
                val fileName = call.argument<Any>("fileName") as? String ?: ""
                service.deleteSavedPhoto(fileName) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} deleteSavedPhoto",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_ALL_SAVED_PHOTOS -> {
                service.getAllSavedPhotos { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // Encoded with Moshi's adapter for PhotoDetails, so the JSON field
                            // names follow that class's properties and any Moshi annotations on
                            // it. An empty list is sent as "[]".
                            val listJson = moshi.adapter<List<PhotoDetails>>(
                                Types.newParameterizedType(
                                    List::class.java, PhotoDetails::class.java
                                )
                            ).toJson(response.response)
                            result.success(listJson)
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getAllSavedPhotos",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.LOCK_APP -> {
                // Uses the same defaulting as the other string arguments: without packageName,
                // lockApp receives the empty string.
                val packageName = call.argument<Any>("packageName") as? String ?: ""
                service.lockApp(packageName) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} lockApp",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.UNLOCK_APP -> {
                // Mirrors LOCK_APP, including the empty-string default for a missing package name.
                val packageName = call.argument<Any>("packageName") as? String ?: ""
                service.unlockApp(packageName) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} unlockApp",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.IS_ANY_APP_LOCKED -> {
                // Forwards the service's answer unchanged and logs any error.
                service.isAnyAppLocked { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} isAnyAppLocked",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_ALL_APPS -> {
                service.getAllApps { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // The service reports a Set, so the adapter is parameterized on Set.
                            // Moshi still writes a JSON array, in the set's iteration order, and
                            // the result is sent as a string.
                            val listJson = moshi.adapter<Set<AppDetails>>(
                                Types.newParameterizedType(
                                    Set::class.java, AppDetails::class.java
                                )
                            ).toJson(response.response)
                            result.success(listJson)
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getAllApps",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.SET_LOCK_MODE -> {
                // All arguments are logged before validation, so a rejected value still appears in
                // the log.
                Logger.info(PluginTag.className + " setLockMode arguments", call.arguments.toString())
                call.argument<String>("lockMode")?.let { lockMode ->
                    // Unknown lock mode names are answered with the invalid argument error below
                    try {
                        // valueOf needs the exact, case-sensitive constant name, so a name that
                        // differs only in letter case is rejected. GET_LOCK_MODE answers with
                        // these same names, so a value read there can be sent back unchanged.
                        LockMode.valueOf(lockMode)
                    } catch (e: IllegalArgumentException) {
                        null
                    }?.let {
                        // Reached only with a valid LockMode.
                        service.setLockMode(it) { response ->
                            when (response) {
                                is EvroVioResponse.Success -> result.success(true)
                                is EvroVioResponse.Error -> {
                                    result.error(
                                        response.error.getCode(errorCodeResolver),
                                        response.error.message,
                                        null
                                    )
                                    Logger.info(
                                        "${PluginTag.className} setLockMode",
                                        response.error.message
                                    )
                                }
                            }
                        }
                        // This is a non-local return through the inline let blocks. It leaves
                        // resolveMethodCall right after starting setLockMode, so the
                        // invalid-argument error below is not also sent; without it, result would
                        // be answered twice.
                        return true
                    }
                }
                // Reached when lockMode is absent, null or not a LockMode name. The code "-1" is
                // fixed here rather than taken from errorCodeResolver, and the service is never
                // called.
                result.error("-1", "Invalid lock mode argument", null)
                return true
            }

            AppLockMethods.GET_LOCK_MODE -> {
                // Takes no arguments.
                service.getLockMode { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // Sends the enum constant's name as a plain string, neither the enum
                            // itself nor JSON.
                            result.success(response.response.name)
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " getLockMode", response.error.message)
                        }
                    }
                }
            }

            AppLockMethods.SET_USE_RANDOM_KEYBOARD_STATUS -> {
                // Absent or non-boolean enabled is treated as false, as in the other setters.
                val enabled = call.argument<Any>("enabled") as? Boolean ?: false
                service.setUseRandomKeyboardStatus(enabled) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} setUseRandomKeyboardStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_USE_RANDOM_KEYBOARD_STATUS -> {
                // Forwards the stored flag unchanged.
                service.getUseRandomKeyboardStatus { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getUseRandomKeyboardStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.SET_SMART_WIFI_STATUS -> {
                // Uses the same false default for a missing flag.
                val enabled = call.argument<Any>("enabled") as? Boolean ?: false
                service.setSmartWifiStatus(enabled) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} setSmartWifiStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_SMART_WIFI_STATUS -> {
                // Forwards the service's status unchanged.
                service.getSmartWifiStatus { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getSmartWifiStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.IS_CURRENT_WIFI_TRUSTED -> {
                // Takes no arguments; which network counts as current is decided inside the
                // service.
                service.isCurrentWifiTrusted { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} isCurrentWifiTrusted",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.ADD_CURRENT_WIFI_TRUSTED -> {
                // Takes no arguments and answers true once the service reports success.
                service.addCurrentWifiTrusted { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} addCurrentWifiTrusted",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.REMOVE_CURRENT_WIFI_TRUSTED -> {
                // Takes no arguments; answers true on success just like the add branch.
                service.removeCurrentWifiTrusted { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} removeCurrentWifiTrusted",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_CURRENT_WIFI_SSID -> {
                // The SSID goes back as the service gives it, with no JSON encoding.
                service.getCurrentWifiSsid { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(response.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getCurrentWifiSsid",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.ADD_TRUSTED_WIFI -> {

                // Decoded into WifiInfo through the JSON round trip. Any exception while building
                // or parsing the JSON leaves info null.
                val info = call.extractObjectArgFromMethodCall<WifiInfo>(
                    argKey = "wifiInfo", argType = WifiInfo::class.java
                )

                // info is passed even when it is null. Unlike the Bluetooth branches, this branch
                // has no early error, so the service callback alone decides the answer.
                service.addTrustedWifi(info) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} addTrustedWifi",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.REMOVE_TRUSTED_WIFI -> {
                // Both strings default to empty when absent.
                val ssid = call.argument<Any>("ssid") as? String ?: ""
                val bssid = call.argument<Any>("bssid") as? String ?: ""
                // bssid is passed first and ssid second, the reverse of the order in which they
                // are read.
                service.removeTrustedWifi(bssid, ssid) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} removeTrustedWifi",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_TRUSTED_WIFIS -> {
                service.getTrustedWifis { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // The adapter is built once and used both for encoding and for the log
                            // call.
                            val adapter = moshi.adapter<List<TrustedWifi>>(
                                Types.newParameterizedType(
                                    List::class.java, TrustedWifi::class.java
                                )
                            )
                            // The list is sent as a JSON string, like the other collection
                            // results.
                            result.success(adapter.toJson(response.response))
                            Logger.warn(
                                "${PluginTag.className} getTrustedWifis listJson", adapter.toString()
                            )
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getTrustedWifis",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.SETUP_APP_LOCK_NOTIFICATIONS_SETTINGS -> {
                // The map goes through JSONObject so the settings can be stored as JSON text. A
                // missing or non-map value leaves settingsJson null.
                val settingsJson =
                    (call.argument<Any>("settings") as? Map<*, *>)?.let { JSONObject(it) }
                Logger.warn(
                    PluginTag.className, "Settings setupAndroidAppLockNotificationsSettings: $settingsJson"
                )
                // When settingsJson is null, nothing is saved.
                settingsJson?.toString()?.let {
                    settingsService.saveAppLockNotificationsSettings(it, false)
                }
                // Answered at once, with true, whether or not a settings map was present or saved.
                result.success(true)
            }

            AppLockMethods.GET_BLUETOOTH_DEVICES -> {
                service.getBluetoothDevices { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            // Uses the same List adapter pattern as trusted Wi-Fis; the devices
                            // are encoded from BluetoothDevice's properties.
                            val adapter = moshi.adapter<List<BluetoothDevice>>(
                                Types.newParameterizedType(
                                    List::class.java, BluetoothDevice::class.java
                                )
                            )
                            result.success(adapter.toJson(response.response))
                            Logger.warn(
                                "${PluginTag.className} getBluetoothDevices listJson", adapter.toString()
                            )
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getBluetoothDevices",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.GET_SMART_BLUETOOTH_STATUS -> {
                // Unlike the Bluetooth device list, this status is forwarded unchanged rather than
                // JSON-encoded.
                service.getSmartBluetoothStatus { response ->
                    when (response) {
                        is EvroVioResponse.Success -> {
                            result.success(response.response)
                        }

                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} getSmartBluetoothStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.SET_SMART_BLUETOOTH_STATUS -> {
                // Without an enabled value, smart Bluetooth is turned off, as with the other
                // flags.
                val enabled = call.argument<Any>("enabled") as? Boolean ?: false
                service.setSmartBluetoothStatus(enabled) { response ->
                    when (response) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                response.error.getCode(errorCodeResolver),
                                response.error.message,
                                null
                            )
                            Logger.info(
                                "${PluginTag.className} setSmartBluetoothStatus",
                                response.error.message
                            )
                        }
                    }
                }
            }

            AppLockMethods.ADD_TRUSTED_BLUETOOTH_DEVICE -> {

                // Decoded through the JSON round trip. Any exception during that conversion
                // arrives here as null.
                val device = call.extractObjectArgFromMethodCall<BluetoothDevice>(
                    argKey = "device", argType = BluetoothDevice::class.java
                )

                // Only a decoded device reaches the service. A null one is answered at once with
                // the fixed "deviceNotProvided" code, which does not go through errorCodeResolver.
                if (device != null) {
                    service.addTrustedBluetoothDevice(device) { response ->
                        when (response) {
                            is EvroVioResponse.Success -> {
                                result.success(true)
                            }

                            is EvroVioResponse.Error -> {
                                result.error(
                                    response.error.getCode(errorCodeResolver),
                                    response.error.message,
                                    null
                                )
                                Logger.info(
                                    "${PluginTag.className} addTrustedBluetoothDevice",
                                    response.error.message
                                )
                            }
                        }
                    }
                } else {
                    result.error("deviceNotProvided", "device not provided", null)
                    Logger.info(
                        "${PluginTag.className} addTrustedBluetoothDevice",
                        "device not provided"
                    )
                }
            }

            AppLockMethods.REMOVE_TRUSTED_BLUETOOTH_DEVICE -> {

                // Uses the same decoding and null handling as the add branch, with the same
                // "deviceNotProvided" answer when the device is missing.
                val device = call.extractObjectArgFromMethodCall<BluetoothDevice>(
                    argKey = "device", argType = BluetoothDevice::class.java
                )

                if (device != null) {
                    service.removeTrustedBluetoothDevice(device) { response ->
                        when (response) {
                            is EvroVioResponse.Success -> {
                                result.success(true)
                            }

                            is EvroVioResponse.Error -> {
                                result.error(
                                    response.error.getCode(errorCodeResolver),
                                    response.error.message,
                                    null
                                )
                                Logger.info(
                                    "${PluginTag.className} removeTrustedBluetoothDevice",
                                    response.error.message
                                )
                            }
                        }
                    }
                } else {
                    result.error("deviceNotProvided", "device not provided", null)
                    Logger.info(
                        "${PluginTag.className} removeTrustedBluetoothDevice",
                        "device not provided"
                    )
                }
            }

            else -> return false
        }
        // Every handled branch reaches this line except SET_LOCK_MODE, which returns true itself.
        // true means the call was claimed, and for callback branches result may still be waiting
        // for its answer when this returns.
        return true
    }
}
