/*
 * Defines the antitheft command family: each nested class is a request whose constructor carries
 * its inputs and whose callback receives an EvroVioAntitheftResponse of the matching result type.
 * Calling execute first checks for the "antitheft" feature; without it the callback gets a
 * NoSubscription server error, otherwise the command goes to CommandsHandlerImpl and
 * AntitheftManager's init thread is started. Errors from the Commands base reach the same callback
 * through sendCallbackError. The two Events subclasses carry alarm and state-change data and take
 * no callback.
 */
package com.lantavia.antitheft.sdk.commands

import android.app.Activity
import com.lantavia.antitheft.sdk.AntitheftManager
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.PhotoDetails
import com.lantavia.evrovio.sdk.core.ServerError

/**
 * Fixes the error side of every antitheft response to AntitheftError, so each command only names
 * its success type.
 */
typealias EvroVioAntitheftResponse<T> = EvroVioResponse<T, AntitheftError>

//region ANTITHEFT Commands
open class ANTITHEFT<T>(
    val cmdCallback: (response: EvroVioAntitheftResponse<T>) -> Unit,
) : Commands() {
    // Each read builds a new one-element list naming the feature this command family requires.
    override val features: List<String>
        get() = listOf("antitheft")

    // Readiness comes from CommandsHandlerImpl's shared initialization flag, not from per-command
    // state.
    override fun isModuleSet(): Boolean = CommandsHandlerImpl.isModuleInitialized

    /**
     * Errors reach the same callback as results, wrapped in EvroVioResponse.Error.
     */
    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        // Generic arguments are erased at runtime, so this cast performs no check and does not
        // throw here.
        @Suppress("UNCHECKED_CAST")
        cmdCallback(EvroVioResponse.Error(error as EvroVioResponseError<AntitheftError>))
    }

    override fun execute() {
        // Without the feature the command is not sent and the init thread is not started; for
        // example, CMD_IS_LOCK_ENABLED then gets Error(Server(NoSubscription)) instead of a
        // Boolean.
        if (!hasFeatures()) {
            cmdCallback(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
            return
        }
        // The command is handed to CommandsHandlerImpl first, then the init thread is started, on
        // every command that passes the feature check.
        CommandsHandlerImpl.sendAntitheftCommand(this)
        AntitheftManager.getInstance().startInitThread()
    }

    //region Public Commands

    class CMD_GET_UPLOAD_PHOTOS_STATUS(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    // Setter commands carry the new value in enabled and report only success or failure, so their
    // result type is Unit.
    class CMD_SET_UPLOAD_PHOTOS_STATUS(
        val enabled: Boolean,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_GET_SNAP_PHOTO_STATUS(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    class CMD_SET_SNAP_PHOTO_STATUS(
        val enabled: Boolean,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_GET_DEVICE_ADMIN_STATE(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    // The only command carrying an Activity, which travels with the request to the handler.
    class CMD_ENABLE_DEVICE_ADMIN(
        val activity: Activity,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_DISABLE_DEVICE_ADMIN(
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    // List elements are nullable, so consumers must handle null entries as well as an empty list.
    class CMD_GET_ALL_SAVED_PHOTOS(
        val callback: (response: EvroVioAntitheftResponse<List<PhotoDetails?>>) -> Unit,
    ) : ANTITHEFT<List<PhotoDetails?>>(callback)

    // fileName identifies which saved photo to delete; success carries only Unit.
    class CMD_DELETE_SAVED_PHOTO(
        val fileName: String,
        val callback: (isUploaded: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_START_ALERT_SOUND(
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_STOP_ALERT_SOUND(
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_NEED_PERMISSIONS(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    // CMD_NEED_PERMISSIONS answers only yes or no, while this command returns the permission names
    // as strings.
    class CMD_GET_MISSING_PERMISSIONS(
        val callback: (response: EvroVioAntitheftResponse<List<String>>) -> Unit,
    ) : ANTITHEFT<List<String>>(callback)

    class CMD_IS_LOCK_ENABLED(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    class CMD_SAVE_LOCK_STATE(
        val enabled: Boolean,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_IS_LOCATE_ENABLED(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    class CMD_SAVE_LOCATE_STATE(
        val enabled: Boolean,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    class CMD_IS_WIPE_ENABLED(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    class CMD_SAVE_WIPE_STATE(
        val enabled: Boolean,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    // The name is stored as given; nothing here checks that such an asset exists.
    class CMD_SET_SCREAM_SOUND_FILE_NAME(
        val assetsFileName: String,
        val callback: (response: EvroVioAntitheftResponse<Unit>) -> Unit,
    ) : ANTITHEFT<Unit>(callback)

    // Query-only commands like this one take no input besides the callback and return a Boolean.
    class CMD_IS_LOCATION_ENABLED(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    class CMD_IS_DEVICE_LOCK_SCREEN_SET(
        val callback: (response: EvroVioAntitheftResponse<Boolean>) -> Unit,
    ) : ANTITHEFT<Boolean>(callback)

    //endregion

    class EVT_ALARM_RECEIVED(val playSound: Boolean, val message: String?) : Events()

    // Unlike the commands above, events carry no callback; they extend Events and only hold data
    // such as this reason.
    class EVT_ON_STATE_CHANGE(val reason: StateChangeReason) : Events()
}
