/*
 * Bridges anti-theft method-channel calls from Flutter to an AntitheftCommands service and turns
 * each callback outcome into a channel reply. resolveMethodCall maps the incoming method name to
 * an AntiTheftMethods value and hands the matching service command a callback. In that callback,
 * an EvroVioResponse.Success becomes result.success with true, the raw response, or a Moshi-built
 * JSON string, and an Error becomes result.error plus a log entry. Feature-settings setup goes to
 * AntiTheftSettingsService and replies at once. Only NOT_SUPPORTED returns false; every other
 * branch relies on the service invoking its callback so Flutter gets an answer.
 */
package com.lantavia.evrovio.antitheft.bridge.repository.commands

import android.app.Activity
import antitheft.AntitheftCommands
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntiTheftErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntiTheftRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.AntiTheftMethods
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.PhotoDetails
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * Holds the collaborators used by the dispatcher: service runs every anti-theft command,
 * settingsService stores the settings JSON, moshi serializes list responses into strings, and
 * errorCodeResolver is handed to getCode so each Error carries a channel error code.
 */
public class AntiTheftRepositoryImpl(
    private val service: AntitheftCommands,
    private val settingsService: AntiTheftSettingsService,
    private val moshi: Moshi,
    internal val errorCodeResolver: AntiTheftErrorCodeResolver
) : AntiTheftRepository {

    /**
     * Returns true once a call has been routed, even if the reply has not arrived yet, and false
     * only for NOT_SUPPORTED, where nothing is sent on result. The activity is read only by the
     * ENABLE_DEVICE_ADMIN branch and may be null.
     */
    public override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity?
    ): Boolean {
        // Every case below follows one shape: call the service, then answer result from inside the
        // callback, so nothing replies to Flutter until the service reports back.
        when (AntiTheftMethods.fromString(call.method)) {
            AntiTheftMethods.START_ALERT_SOUND -> {
                // Action commands reply with a fixed true on success and ignore any value the
                // response carries, so Flutter only learns that the command finished.
                service.startAlertSound { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            // Error replies carry the code from getCode with this class's
                            // errorCodeResolver, the error's message, and null details, so the
                            // Dart side sees a PlatformException with that code and message.
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            // Logging comes after the reply, and the label is the plugin tag plus
                            // the operation name so each failure can be traced to its command.
                            Logger.error(PluginTag.getTag() + " startAlertSound", evrovioResponse.error.message)
                        }
                    }
                }
            }

            AntiTheftMethods.STOP_ALERT_SOUND -> {
                service.stopAlertSound { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " stopAlertSound", evrovioResponse.error.message)
                        }
                    }
                }
            }

            AntiTheftMethods.SAVE_LOCATE_STATE -> {
                // A missing "enabled" key, a null, or a non-Boolean value such as the string
                // "true" or the number 1 fails the safe cast and becomes false. A malformed call
                // therefore switches locate off rather than raising an error.
                service.saveLocateState(call.argument<Any>("enabled") as? Boolean ?: false) { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " saveLocateState", evrovioResponse.error.message)
                        }
                    }
                }
            }

            AntiTheftMethods.IS_LOCATE_ENABLED -> {
                // Query commands forward the response value unchanged, so it must be a type the
                // method channel codec can encode.
                service.isLocateEnabled { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            // The log label matches the command name, which keeps locate-feature
                            // and location-service failures apart in the log.
                            Logger.error(PluginTag.getTag() + " isLocateEnabled", evrovioResponse.error.message)
                        }
                    }
                }
            }

            // A separate query from IS_LOCATE_ENABLED above: it calls isLocationEnabled rather
            // than isLocateEnabled and forwards whatever that returns.
            AntiTheftMethods.IS_LOCATION_ENABLED -> {
                service.isLocationEnabled { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " isLocationEnabled", evrovioResponse.error.message)
                        }
                    }
                }
            }

            AntiTheftMethods.NEED_PERMISSIONS -> {
                // The response is passed through as-is. GET_MISSING_PERMISSIONS below serializes
                // its list to JSON instead.
                service.needPermissions { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " needPermissions", evrovioResponse.error.message)
                        }
                    }
                }
            }

            AntiTheftMethods.SAVE_LOCK_STATE -> {
                // Same argument rule as the locate toggle: anything other than a real Boolean
                // under "enabled" is sent to the service as false.
                service.saveLockState(call.argument<Any>("enabled") as? Boolean ?: false) { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " saveLockState", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.IS_LOCK_ENABLED -> {
                // Reports the stored lock flag by forwarding the service's value. It is read back
                // separately from the save call above.
                service.isLockEnabled { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " isLockEnabled", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.SAVE_WIPE_STATE -> {
                // Same "enabled" fallback, so a missing or wrongly typed flag turns wipe off.
                service.saveWipeState(call.argument<Any>("enabled") as? Boolean ?: false) { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " saveWipeState", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.IS_WIPE_ENABLED -> {
                // Forwards the wipe flag unchanged, so Flutter receives the service's value, not a
                // fixed true.
                service.isWipeEnabled { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " isWipeEnabled", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.GET_SNAP_PHOTO_STATUS -> {
                // Returns the snap-photo status value from the service unchanged.
                service.getSnapPhotoStatus { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " getSnapPhotoStatus", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.SET_SNAP_PHOTO_STATUS -> {
                // A missing or non-Boolean "enabled" argument is passed on as false, the same
                // default the other toggles use.
                service.setSnapPhotoStatus(call.argument<Any>("enabled") as? Boolean ?: false) { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " setSnapPhotoStatus", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.GET_UPLOAD_PHOTO_STATUS -> {
                // The service method is getUploadPhotosStatus while the log label below says
                // getUploadPhotoStatus. Search for both when tracing this path.
                service.getUploadPhotosStatus { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(evrovioResponse.response)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " getUploadPhotoStatus", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.SET_UPLOAD_PHOTO_STATUS -> {
                // Like the other setters, a non-Boolean flag becomes false before it reaches
                // setUploadPhotosStatus.
                service.setUploadPhotosStatus(call.argument<Any>("enabled") as? Boolean ?: false) { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " setUploadPhotoStatus", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.SET_SCREAM_SOUND_FILE_NAME -> {
                // A missing or non-String "assetsFileName" becomes an empty string and is still
                // passed to the service, so any rejection of it comes from the service's Error
                // path, not from this class.
                service.setScreamSoundFileName(call.argument<Any>("assetsFileName") as? String ?: "") { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " setScreamSoundFileName", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.DELETE_SAVED_PHOTO -> {
                // Uses the same fallback as the sound file name: a missing or non-String
                // "fileName" becomes an empty string and the call goes ahead.
                service.deleteSavedPhoto(call.argument<Any>("fileName") as? String ?: "") { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " deleteSavedPhoto", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.GET_ALL_SAVED_PHOTOS -> {
                service.getAllSavedPhotos { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> {
                            // The list type is built with Types.newParameterizedType because
                            // generic type arguments are erased at runtime, and Moshi needs the
                            // full List<PhotoDetails?> type to choose an element adapter. Flutter
                            // receives one JSON string, not a list: two photos become
                            // "[{...},{...}]" and an empty list becomes "[]". The adapter is
                            // looked up again on every call.
                            val jsonString =
                                moshi.adapter<List<PhotoDetails?>>(Types.newParameterizedType(List::class.java, PhotoDetails::class.java))
                                    .toJson(evrovioResponse.response)
                            result.success(jsonString)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " getAllSavedPhotos", evrovioResponse.error.message)
                        }
                    }
                }
            }
            // Only a Map argument is converted. JSONObject(Map) turns it into a JSON object
            // string, which is stored with the flag false. If "settings" is absent or not a map,
            // the let block is skipped and nothing is saved.
            AntiTheftMethods.SETUP_ANTI_THEFT_FEATURE_SETTINGS -> {
                (call.argument<Any>("settings") as? Map<*, *>)?.let {
                    val mapFeatureSettingsJsonString = JSONObject(it).toString()
                    settingsService.saveAntiTheftFeatureSettings(mapFeatureSettingsJsonString, false)
                }

                // Success is sent straight away and regardless of whether the settings were
                // present, because this branch waits on no callback and saving returns nothing
                // that is checked here.
                result.success(true)
            }
            AntiTheftMethods.GET_MISSING_PERMISSIONS -> {
                service.getMissingPermissions { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> {
                            // map { it } yields a new list with the same elements, which is then
                            // encoded by a List<String> adapter. A missing camera and location
                            // permission, for example, would arrive in Dart as a JSON array string
                            // of two names, and none missing as "[]".
                            val jsonString = moshi.adapter<List<String>>(
                                Types.newParameterizedType(
                                    List::class.java,
                                    String::class.java
                                )
                            ).toJson(evrovioResponse.response.map { it })
                            result.success(jsonString)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            // The log label is getNeededPermissions, not the channel name
                            // GET_MISSING_PERMISSIONS, so search for that label when following
                            // failures of this command.
                            Logger.error(PluginTag.getTag() + " getNeededPermissions", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.GET_DEVICE_ADMIN_STATE -> {
                // The device-admin state is forwarded unchanged, so whatever type the service
                // reports is what Dart must handle.
                service.getDeviceAdminState { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> {
                            result.success(evrovioResponse.response)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " getDeviceAdminState", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.ENABLE_DEVICE_ADMIN -> {
                // The only branch that uses activity, and it passes it on even when null, leaving
                // the service to decide whether it can proceed. The reply is just true once the
                // service reports success.
                service.enableDeviceAdmin(activity) { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> {
                            result.success(true)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " enableDeviceAdmin", evrovioResponse.error.message)
                        }
                    }
                }
            }
            AntiTheftMethods.IS_DEVICE_LOCK_SCREEN_SET -> {
                // Forwards the service's lock-screen answer as it is, in the same way as the other
                // queries.
                service.isDeviceLockScreenSet { evrovioResponse ->
                    when (evrovioResponse) {
                        is EvroVioResponse.Success -> {
                            result.success(evrovioResponse.response)
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                evrovioResponse.error.getCode(errorCodeResolver),
                                evrovioResponse.error.message,
                                null
                            )
                            Logger.error(PluginTag.getTag() + " isDeviceLockScreenSet", evrovioResponse.error.message)
                        }
                    }
                }
            }
            // Returning false without touching result leaves the reply to the caller. Sending
            // notImplemented here as well would answer the same call twice.
            AntiTheftMethods.NOT_SUPPORTED -> return false
        }
        // Reached by every handled branch. The true only means the call was dispatched: the actual
        // reply is sent from the callback, possibly after this returns.
        return true
    }
}
