/*
 * Exposes the antitheft SDK's commands as plain callback functions for lock, wipe and locate
 * settings, photo capture and upload, the alert sound, permissions, device admin and saved photos.
 * Each call builds one ANTITHEFT command that carries the caller's arguments and a forwarding
 * lambda, then passes it to CloudSdk.sendCommand. The object keeps no fields and shares no state
 * between calls, so the calls are independent and nothing here requires an order among them.
 */
package antitheft

import android.app.Activity
import app.sdk.CloudSdk
import com.lantavia.antitheft.sdk.commands.ANTITHEFT
import com.lantavia.antitheft.sdk.commands.AntitheftError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.PhotoDetails

/**
 * Each method sends one ANTITHEFT command through CloudSdk.sendCommand and hands the command's
 * EvroVioResponse to onResult unchanged. This object never invokes onResult itself, except in
 * enableDeviceAdmin when no Activity is given.
 */
object AntitheftCommands {

    /**
     * This and the other parameterless queries send a command with no arguments. The callback type
     * fixes the success payload as Boolean and the failure as AntitheftError.
     */
    fun isLockEnabled(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_IS_LOCK_ENABLED { onResult(it) })
    }

    fun isWipeEnabled(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_IS_WIPE_ENABLED { onResult(it) })
    }

    fun isLocateEnabled(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_IS_LOCATE_ENABLED { onResult(it) })
    }

    fun isLocationEnabled(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_IS_LOCATION_ENABLED { onResult(it) })
    }

    /**
     * The enabled flag is passed into the command's constructor. The success payload is Unit, so
     * the callback reports only whether the save succeeded or failed, not the stored value.
     */
    fun saveLockState(enabled: Boolean, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_SAVE_LOCK_STATE(enabled) { onResult(it) })
    }

    fun saveWipeState(enabled: Boolean, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_SAVE_WIPE_STATE(enabled) { onResult(it) })
    }

    fun saveLocateState(enabled: Boolean, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_SAVE_LOCATE_STATE(enabled) { onResult(it) })
    }

    fun setSnapPhotoStatus(enabled: Boolean, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_SET_SNAP_PHOTO_STATUS(enabled) { onResult(it) })
    }

    fun getSnapPhotoStatus(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_GET_SNAP_PHOTO_STATUS { onResult(it) })
    }

    fun setUploadPhotosStatus(enabled: Boolean, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_SET_UPLOAD_PHOTOS_STATUS(enabled) { onResult(it) })
    }

    fun getUploadPhotosStatus(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_GET_UPLOAD_PHOTOS_STATUS { onResult(it) })
    }

    /**
     * The asset file name is forwarded as given. Nothing here checks for an empty name or a
     * missing asset, so any such problem can reach the caller only through the response.
     */
    fun setScreamSoundFileName(assetsFileName: String, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_SET_SCREAM_SOUND_FILE_NAME(assetsFileName) { onResult(it) })
    }

    fun isDeviceLockScreenSet(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_IS_DEVICE_LOCK_SCREEN_SET { onResult(it) })
    }

    fun needPermissions(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_NEED_PERMISSIONS { onResult(it) })
    }

    /**
     * Unlike needPermissions, which answers only with a Boolean, this command returns the missing
     * permissions as a list of Strings.
     */
    fun getMissingPermissions(onResult: (EvroVioResponse<List<String>, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_GET_MISSING_PERMISSIONS { onResult(it) })
    }

    fun getDeviceAdminState(onResult: (EvroVioResponse<Boolean, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_GET_DEVICE_ADMIN_STATE { onResult(it) })
    }

    /**
     * A null activity never reaches the SDK. The caller still gets an answer through the same
     * callback, as an EvroVioResponse.Error of InvalidConfiguration.Context, so code waiting on
     * onResult is not left hanging.
     */
    fun enableDeviceAdmin(activity: Activity?, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        activity?.let {
            // The callback parameter is named response because, inside let, it already refers to
            // the non-null Activity.
            CloudSdk.sendCommand(ANTITHEFT.CMD_ENABLE_DEVICE_ADMIN(it) { response -> onResult(response) })
        } ?: run { onResult(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)) }
    }

    /**
     * The object records nothing about playback, so stopAlertSound can be sent without a prior
     * start.
     */
    fun startAlertSound(onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_START_ALERT_SOUND { onResult(it) })
    }

    fun stopAlertSound(onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_STOP_ALERT_SOUND { onResult(it) })
    }

    /**
     * The list's element type is nullable, so callers must handle null PhotoDetails entries.
     */
    fun getAllSavedPhotos(onResult: (EvroVioResponse<List<PhotoDetails?>, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_GET_ALL_SAVED_PHOTOS { onResult(it) })
    }

    /**
     * The file name is forwarded unchanged, with no check here against the list from
     * getAllSavedPhotos.
     */
    fun deleteSavedPhoto(fileName: String, onResult: (EvroVioResponse<Unit, AntitheftError>) -> Unit) {
        CloudSdk.sendCommand(ANTITHEFT.CMD_DELETE_SAVED_PHOTO(fileName) { onResult(it) })
    }
}
