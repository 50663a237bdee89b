/*
 * Wraps the app-lock feature set as plain Kotlin calls. Arguments go one way into an APP_LOCK
 * command's constructor, and the command's response comes back the other way to the caller's
 * lambda. The object holds no fields, so calls share no state here and this code imposes no order
 * between them. Read methods carry a value type on success, such as Boolean, LockMode or a
 * collection. Write methods carry Unit.
 */
package app.lock

import android.net.wifi.WifiInfo
import app.sdk.CloudSdk
import com.lantavia.applock.sdk.commands.APP_LOCK
import com.lantavia.applock.sdk.commands.AppDetails
import com.lantavia.applock.sdk.commands.AppLockError
import com.lantavia.applock.sdk.commands.BluetoothDevice
import com.lantavia.applock.sdk.commands.LockMode
import com.lantavia.applock.sdk.commands.MissingPermissions
import com.lantavia.applock.sdk.commands.TrustedWifi
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.PhotoDetails

/**
 * Stateless facade. Each method builds one APP_LOCK command, hands it to CloudSdk.sendCommand,
 * and passes the command's response to onResult without inspecting it. Success and error handling
 * is left to the caller.
 */
object AppLockManager {

    /**
     * The success payload is a List of TrustedWifi. Its order and contents are whatever the
     * command supplies, because nothing here sorts, filters or copies it.
     */
    fun getTrustedWifis(
        onResult: (response: EvroVioResponse<List<TrustedWifi>, AppLockError>) -> Unit
    ) {
        // The wrapping lambda forwards the response object unchanged. The type parameters on
        // onResult must therefore match what the command's callback supplies, or this call stops
        // type-checking.
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_TRUSTED_WIFIS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The method returns Unit, so the Boolean status is available only inside onResult, never as a
     * return value.
     */
    fun getUploadPhotosStatus(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_UPLOAD_PHOTOS_STATUS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * A Boolean success value and an AppLockError failure arrive through the same response type.
     * The caller tells them apart, since no branch happens here.
     */
    fun getUseBiometrics(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_USE_BIOMETRICS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * This has the same shape as the other Boolean getters: no arguments, and the result goes
     * straight through to onResult.
     */
    fun getUseRandomKeyboardStatus(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_USE_RANDOM_KEYBOARD_STATUS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * There is no package argument. Which apps count toward the answer is decided by the command,
     * not by this method.
     */
    fun isAnyAppLocked(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_IS_ANY_APP_LOCKED(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The network to test is not passed in, unlike addTrustedWifi. Resolving the current network
     * is left to the command.
     */
    fun isCurrentWifiTrusted(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_IS_CURRENT_WIFI_TRUSTED(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * A Unit success type means a successful response carries no data. The caller learns only
     * success or failure.
     */
    fun removeCurrentWifiTrusted(
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_REMOVE_CURRENT_WIFI_TRUSTED(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The nullable WifiInfo is forwarded as-is, null included. No null check happens here, so the
     * outcome for null is decided by CMD_ADD_TRUSTED_WIFI.
     */
    fun addTrustedWifi(
        wifiInfo: WifiInfo?,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_ADD_TRUSTED_WIFI(
                wifiInfo = wifiInfo,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * BluetoothDevice here is the SDK type imported from the commands package, not the Android
     * platform class. Items from getBluetoothDevices have this same type and can be passed in
     * directly.
     */
    fun addTrustedBluetoothDevice(
        device: BluetoothDevice,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_ADD_TRUSTED_BLUETOOTH_DEVICE(
                device = device,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * LockMode is the same type that getLockMode delivers, so a value read there can be sent back
     * unchanged.
     */
    fun setLockMode(
        lockMode: LockMode,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_LOCK_MODE(
                lockMode = lockMode,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * bssid and ssid are both Strings. The named arguments below are what keep them from being
     * swapped, because the compiler cannot catch a positional mix-up between two Strings.
     */
    fun removeTrustedWifi(
        bssid: String,
        ssid: String,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_REMOVE_TRUSTED_WIFI(
                bssid = bssid,
                ssid = ssid,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The file name is forwarded unchanged, with no lookup against getAllSavedPhotos. What an
     * unknown or empty name leads to is up to the command.
     */
    fun deleteSavedPhoto(
        fileName: String,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_DELETE_SAVED_PHOTO(
                fileName = fileName,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * No WifiInfo is taken here, unlike addTrustedWifi. The network to add is not chosen by the
     * caller.
     */
    fun addCurrentWifiTrusted(
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_ADD_CURRENT_WIFI_TRUSTED(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The Boolean is forwarded as the enabled flag. Passing the value already in effect is not
     * filtered out here and still sends a command.
     */
    fun setSmartBluetoothStatus(
        enabled: Boolean,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_SMART_BLUETOOTH_STATUS(
                enabled = enabled,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * This takes the same SDK BluetoothDevice type as addTrustedBluetoothDevice. Whether a device
     * that was never added is an error is up to the command.
     */
    fun removeTrustedBluetoothDevice(
        device: BluetoothDevice,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_REMOVE_TRUSTED_BLUETOOTH_DEVICE(
                device = device,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The target app is named only by its package string. Nothing here checks that the package
     * appears in the set from getAllApps.
     */
    fun lockApp(
        packageName: String,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_LOCK_APP(
                packageName = packageName,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The Boolean tells whether a PIN exists. The PIN value itself never reaches the caller
     * through this method.
     */
    fun isPinSet(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_IS_PIN_SET(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The flag is passed through by name, so the Boolean cannot be mistaken for another argument.
     */
    fun setSmartWifiStatus(
        enabled: Boolean,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_SMART_WIFI_STATUS(
                enabled = enabled,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The PIN is forwarded as a plain String with no length or format check here. The Unit success
     * type gives no echo of what was stored.
     */
    fun setPin(
        pin: String,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_PIN(
                pin = pin,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The payload is a Set, so entries that are equal under AppDetails equality appear once. The
     * order is whatever the concrete set provides.
     */
    fun getAllApps(
        onResult: (response: EvroVioResponse<Set<AppDetails>, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_ALL_APPS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * This follows the same pattern as the other status setters: one Boolean in, and a Unit
     * success type back.
     */
    fun setSnapPhotoStatus(
        enabled: Boolean,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_SNAP_PHOTO_STATUS(
                enabled = enabled,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * This mirrors lockApp with the same packageName-only identification and no local check of the
     * package.
     */
    fun unlockApp(
        packageName: String,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_UNLOCK_APP(
                packageName = packageName,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The payload is a List of PhotoDetails, which may be empty. Its order comes from the command.
     */
    fun getAllSavedPhotos(
        onResult: (response: EvroVioResponse<List<PhotoDetails>, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_ALL_SAVED_PHOTOS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * Only the flag travels in this call. No photo list or file name is involved.
     */
    fun setUploadPhotosStatus(
        enabled: Boolean,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_UPLOAD_PHOTOS_STATUS(
                enabled = enabled,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The list items have the same SDK BluetoothDevice type that the add and remove methods
     * accept.
     */
    fun getBluetoothDevices(
        onResult: (response: EvroVioResponse<List<BluetoothDevice>, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_BLUETOOTH_DEVICES(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The Boolean is forwarded as-is. Any device capability check belongs to the command, not to
     * this method.
     */
    fun setUseBiometrics(
        enabled: Boolean,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_USE_BIOMETRICS(
                enabled = enabled,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The success type is a nullable String. A successful response may therefore still carry null,
     * and callers must handle that separately from an AppLockError.
     */
    fun getCurrentWifiSsid(
        onResult: (response: EvroVioResponse<String?, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_CURRENT_WIFI_SSID(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The flag is forwarded unchanged, and the Unit success type carries no data back.
     */
    fun setUseRandomKeyboardStatus(
        enabled: Boolean,
        onResult: (response: EvroVioResponse<Unit, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_SET_USE_RANDOM_KEYBOARD_STATUS(
                enabled = enabled,
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The payload is a single LockMode rather than a collection, and it can be passed straight
     * into setLockMode.
     */
    fun getLockMode(
        onResult: (response: EvroVioResponse<LockMode, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_LOCK_MODE(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The payload is a List of MissingPermissions. An empty list is a valid success value,
     * distinct from an error response.
     */
    fun getMissingPermissions(
        onResult: (response: EvroVioResponse<List<MissingPermissions>, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_MISSING_PERMISSIONS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * The Boolean status arrives only through onResult. This method stores nothing, so every call
     * sends a fresh command.
     */
    fun getSmartBluetoothStatus(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_SMART_BLUETOOTH_STATUS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * This is the same read pattern as getSmartBluetoothStatus: no arguments, and the Boolean is
     * passed through untouched.
     */
    fun getSmartWifiStatus(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_SMART_WIFI_STATUS(
                callback = { response -> onResult(response) }
            )
        )
    }

    /**
     * This is the last of the Boolean getters. The response reaches onResult exactly as the
     * command delivers it.
     */
    fun getSnapPhotoStatus(
        onResult: (response: EvroVioResponse<Boolean, AppLockError>) -> Unit
    ) {
        CloudSdk.sendCommand(
            APP_LOCK.CMD_GET_SNAP_PHOTO_STATUS(
                callback = { response -> onResult(response) }
            )
        )
    }
}
