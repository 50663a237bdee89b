/*
 * Models the App Lock feature as command objects: each nested CMD_ class carries its inputs and a
 * typed callback, and the shared execute path either rejects it or hands it on to
 * CommandsHandlerImpl. The base class APP_LOCK holds the callback as cmdCallback and does the
 * subscription check before any dispatch. Errors reach the same callback in two ways: through
 * execute's no-subscription branch, or through sendCallbackError when they come from outside
 * execute. EVT_APP_UNLOCK differs from the rest: it extends Events, not APP_LOCK, so it holds
 * unlock data and has no callback.
 */
package com.lantavia.applock.sdk.commands

import android.net.wifi.WifiInfo
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.PhotoDetails
import com.lantavia.evrovio.sdk.core.ServerError
import app.evrovio.logging.EvroVioLogger

/**
 * Base class for App Lock commands; each nested class is one command, answered through its callback.
 */
open class APP_LOCK<T>(val cmdCallback: (EvroVioResponse<T, AppLockError>) -> Unit) :
    Commands() {
    /**
     * Exactly one of two paths runs: an immediate NoSubscription error to the callback, or
     * dispatch to the handler.
     */
    override fun execute() {
        // hasFeatures() comes from Commands and is checked before anything is sent, so a command
        // with no subscription never reaches CommandsHandlerImpl.
        if (!hasFeatures()) {
            EvroVioLogger.logErrorWithTag("AppLock", "No subscription for command: ${javaClass.name}")
            // The failure is reported as a server error wrapping ServerError.NoSubscription, not
            // as an AppLockError value, so callers must handle the Server case of
            // EvroVioResponseError as well.
            cmdCallback(
                EvroVioResponse.Error(
                    EvroVioResponseError.Server(ServerError.NoSubscription)
                )
            )
            // Without this return, a rejected command would also be sent to the handler after its
            // error had already been delivered.
            return
        }

        // The whole command object is passed along, inputs and callback together; from here the
        // handler decides how and when the callback is answered.
        CommandsHandlerImpl.sendAppLockCommand(this)
    }

    /**
     * The getter builds a new one-element list on each read; "applock" is the feature key this
     * command family declares to Commands.
     */
    override val features: List<String>
        get() = listOf("applock")

    /**
     * Module readiness is not stored here; it is asked of CommandsHandlerImpl on every call.
     */
    override fun isModuleSet(): Boolean {
        return CommandsHandlerImpl.isModuleInitialized()
    }

    /**
     * Errors raised outside execute arrive here and are wrapped as EvroVioResponse.Error for the
     * same callback.
     */
    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        // Generic type arguments are erased at runtime, so this cast only changes the static type
        // and cannot itself throw here.
        @Suppress("UNCHECKED_CAST")
        cmdCallback(EvroVioResponse.Error(error as EvroVioResponseError<AppLockError>))
    }

    /**
     * Each subclass passes its callback up as cmdCallback, so callback and cmdCallback are the
     * same function. T fixes the success payload type, here the set of apps.
     */
    internal class CMD_GET_ALL_APPS(
        val callback: (EvroVioResponse<Set<AppDetails>, AppLockError>) -> Unit
    ) : APP_LOCK<Set<AppDetails>>(callback)

    internal class CMD_DELETE_SAVED_PHOTO(
        val fileName: String,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_GET_ALL_SAVED_PHOTOS(
        val callback: (EvroVioResponse<List<PhotoDetails>, AppLockError>) -> Unit
    ) : APP_LOCK<List<PhotoDetails>>(callback)

    internal class CMD_GET_BLUETOOTH_DEVICES(
        val callback: (EvroVioResponse<List<BluetoothDevice>, AppLockError>) -> Unit
    ) : APP_LOCK<List<BluetoothDevice>>(callback)

    /**
     * T is String?, so a successful response may carry null rather than an SSID.
     */
    internal class CMD_GET_CURRENT_WIFI_SSID(
        val callback: (EvroVioResponse<String?, AppLockError>) -> Unit
    ) : APP_LOCK<String?>(callback)

    internal class CMD_GET_LOCK_MODE(
        val callback: (EvroVioResponse<LockMode, AppLockError>) -> Unit
    ) : APP_LOCK<LockMode>(callback)

    internal class CMD_GET_MISSING_PERMISSIONS(
        val callback: (EvroVioResponse<List<MissingPermissions>, AppLockError>) -> Unit
    ) : APP_LOCK<List<MissingPermissions>>(callback)

    internal class CMD_GET_SMART_BLUETOOTH_STATUS(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_GET_SMART_WIFI_STATUS(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_GET_SNAP_PHOTO_STATUS(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_GET_TRUSTED_WIFIS(
        val callback: (EvroVioResponse<List<TrustedWifi>, AppLockError>) -> Unit
    ) : APP_LOCK<List<TrustedWifi>>(callback)

    internal class CMD_GET_UPLOAD_PHOTOS_STATUS(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_GET_USE_BIOMETRICS(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_GET_USE_RANDOM_KEYBOARD_STATUS(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_IS_ANY_APP_LOCKED(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_IS_CURRENT_WIFI_TRUSTED(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    internal class CMD_IS_PIN_SET(
        val callback: (EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) : APP_LOCK<Boolean>(callback)

    /**
     * The package name is the only input; CMD_UNLOCK_APP below takes the same field for the
     * reverse action.
     */
    internal class CMD_LOCK_APP(
        val packageName: String,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_ADD_CURRENT_WIFI_TRUSTED(
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_ADD_TRUSTED_BLUETOOTH_DEVICE(
        val device: BluetoothDevice,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    /**
     * wifiInfo is nullable, so this command can be built and sent with no WifiInfo at all.
     */
    internal class CMD_ADD_TRUSTED_WIFI(
        val wifiInfo: WifiInfo?,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_REMOVE_CURRENT_WIFI_TRUSTED(
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_REMOVE_TRUSTED_BLUETOOTH_DEVICE(
        val device: BluetoothDevice,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    /**
     * An entry is named by both bssid and ssid, unlike the add commands, which take a WifiInfo or
     * the current network.
     */
    internal class CMD_REMOVE_TRUSTED_WIFI(
        val bssid: String,
        val ssid: String,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS(
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_LOCK_MODE(
        val lockMode: LockMode,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_PIN(
        val pin: String,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    /**
     * The CMD_SET_ commands with an enabled flag pair with the CMD_GET_ commands above, which read
     * the same setting back as Boolean.
     */
    internal class CMD_SET_SMART_BLUETOOTH_STATUS(
        val enabled: Boolean,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_SMART_WIFI_STATUS(
        val enabled: Boolean,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_SNAP_PHOTO_STATUS(
        val enabled: Boolean,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_UPLOAD_PHOTOS_STATUS(
        val enabled: Boolean,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_USE_BIOMETRICS(
        val enabled: Boolean,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_SET_USE_RANDOM_KEYBOARD_STATUS(
        val enabled: Boolean,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    internal class CMD_UNLOCK_APP(
        val packageName: String,
        val callback: (EvroVioResponse<Unit, AppLockError>) -> Unit
    ) : APP_LOCK<Unit>(callback)

    /**
     * As an Events subclass it has no callback and does not go through APP_LOCK's execute path.
     * photoDetails is nullable, so an unlock event may come without a photo.
     */
    internal class EVT_APP_UNLOCK(
        val packageName: String,
        val status: Boolean,
        val photoDetails: PhotoDetails?,
        val unlockType: UnlockType
    ) : Events()
}
