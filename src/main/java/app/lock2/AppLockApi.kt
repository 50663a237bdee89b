/*
 * Exposes app-lock features as static calls that mostly return an EvroVioResponse, either a
 * success value or a typed error. The features are snap photos through SPhotoManager, PIN
 * validation and storage, Wi-Fi based smart unlock, biometrics switches, trusted Bluetooth devices
 * and battery optimization requests. The three smart unlock calls and getWifiSsid all start from
 * getWifiNetworkInfo. Its Triple carries either the SSID and BSSID or an error, and that error is
 * returned unchanged. Trust state is kept in AppLockManager and AppLockPreferences.
 * getBluetoothDevices merges the stored trusted list with the adapter's bonded devices.
 */
package app.lock2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.provider.Settings
import app.trust.LocationUtils
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.sphoto.SPhotoManager
import com.lantavia.applock.sdk.commands.AppLockError.BiometricsError
import com.lantavia.applock.sdk.commands.AppLockError.PINError
import com.lantavia.applock.sdk.commands.AppLockError.SmartUnlockError
import com.lantavia.applock.sdk.commands.AppLockError.SnapPhotoError
import com.lantavia.applock.sdk.commands.BluetoothDevice
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.PhotoDetails
import time.Clock
import java.util.regex.Pattern

/**
 * Context-dependent calls read EvroVioProvider.context and report InvalidConfiguration.Context when
 * it is null, so callers get an error response instead of a crash.
 */
object AppLockApi {

    /**
     * Method retrieving the application SnapPhotos
     * */
    @JvmStatic
    fun getSnapPhotos(): EvroVioResponse<List<PhotoDetails>, SnapPhotoError> {
        // Photos are read from the APPLOCK screen's store and copied field by field into
        // PhotoDetails; when none are saved the result is still Success with an empty list.
        val snapPhotoDetails = SPhotoManager.getInstance().getAllSavedPhotos(SPhotoManager.Screen.APPLOCK)
        val photoDetails = mutableListOf<PhotoDetails>()
        for (details in snapPhotoDetails){
            photoDetails.add(PhotoDetails(
                fileName = details.fileName,
                fileObject = details.fileObject,
                timestamp = details.timestamp,
                packageName = details.packageName,
                appName = details.appName
            ))
        }
        return EvroVioResponse.Success(photoDetails)
    }
    /**
     * This method deletes an existing snap photo
     * @param fileName -> the file name of the snap photo
     * */
    @JvmStatic
    fun deleteSnapPhoto(fileName: String): EvroVioResponse<Unit, SnapPhotoError> {
        // Success is returned without inspecting anything from deleteSavedPhoto, so an unknown
        // fileName is not reported as an error.
        SPhotoManager.getInstance().deleteSavedPhoto(SPhotoManager.Screen.APPLOCK, fileName)
        return EvroVioResponse.Success(Unit)
    }

    /**
     * This method sets the security PIN of the application
     * @param newPIN -> the user provided PIN as String representation
     * */
    @JvmStatic
    fun setApplicationPin(newPIN: String?): EvroVioResponse<Unit, PINError> {
        // Whitespace around the PIN is trimmed before every check, so " 1234 " is validated and
        // stored as "1234"; a null input stays null and fails the next check.
        val pin = newPIN?.trim()?.toString()
        // checks if the pin is not empty or null
        if (pin.isNullOrEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(PINError.PINIsNullOrEmpty))
        }
        // checks if the pin is at least 4 characters long
        if (pin.length < 4) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(PINError.PINTooShort))
        }
        // checks if the pin is not bigger than 8 characters
        if (pin.length > 8) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(PINError.PINTooLong))
        }
        // checks if the pin is not alpha numeric and contains letters
        val pattern = Pattern.compile("(?i)\\d+")
        // The whole trimmed PIN must be ASCII digits, so "12a4" and also "12-4" report
        // PINContainsLetters; because the length checks come first, "123" yields PINTooShort and
        // "123456789" yields PINTooLong before the pattern is tried.
        val matcher = pattern.matcher(pin)
        if (!matcher.matches()) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(PINError.PINContainsLetters))
        }
        // SharedUtils is reached only when all four checks pass; a rejected PIN is never stored.
        SharedUtils.setApplicationPIN(pin)
        return EvroVioResponse.Success(Unit)
    }

    /**
     * This method creates a trust circle based on the current Wifi network and
     * enables smart unlock
     * */
    @JvmStatic
    fun enableSmartUnlock(): EvroVioResponse<Unit, SmartUnlockError> {
        // Any error from the Wi-Fi lookup, such as no context, no Wi-Fi or missing location
        // permission, is returned before AppLockManager is touched.
        val (currentWifiNetworkSSID, currentDeviceBSSID, error) = getWifiNetworkInfo()
        if (error != null)
            return EvroVioResponse.Error(error)

        // The current network is recorded with its SSID, BSSID and the current Clock time, then a
        // Wi-Fi scan is started.
        AppLockManager.requireInstance().addTrustedWifi(currentWifiNetworkSSID, currentDeviceBSSID, Clock.now())
        AppLockManager.requireInstance().startWifiScan()
        return EvroVioResponse.Success(Unit)
    }

    @JvmStatic
    fun isSmartUnlockEnabled(): EvroVioResponse<Boolean, SmartUnlockError> {
        val (currentWifiNetworkSSID, currentDeviceBSSID, error) = getWifiNetworkInfo()
        if (error != null)
            return EvroVioResponse.Error(error)

        // Reports whether the network the device is on right now is trusted, not whether any
        // trusted network has been stored.
        return EvroVioResponse.Success(AppLockManager.requireInstance().isTrustedWifi(currentWifiNetworkSSID, currentDeviceBSSID))
    }

    /**
     * This method disables smart unlock for the current Wifi network
     * */
    @JvmStatic
    fun disableSmartUnlock(): EvroVioResponse<Unit, SmartUnlockError> {
        val (currentWifiNetworkSSID, currentDeviceBSSID, error) = getWifiNetworkInfo()
        if (error != null)
            return EvroVioResponse.Error(error)

        // The current BSSID and SSID are passed to setUnlockPin in that order, the reverse of the
        // SSID, BSSID order used by addTrustedWifi.
        AppLockManager.requireInstance().setUnlockPin(currentDeviceBSSID, currentWifiNetworkSSID)
        return EvroVioResponse.Success(Unit)
    }
    /**
     * This method enables or disabled AppLock's snap photo feature
     * @param enabled -> true if it should be enabled, false if disabled
     * */
    @JvmStatic
    fun setSnapPhotoEnabled(enabled: Boolean) : EvroVioResponse<Unit, SnapPhotoError> {
        val result = SPhotoManager.getInstance().setEnabled(SPhotoManager.Screen.APPLOCK, enabled)
        // 2: no camera hardware, 3: missing camera permission
        return when (result) {
            2 -> {
                EvroVioResponse.Error(EvroVioResponseError.Feature(SnapPhotoError.HardwareNotAvailable))
            }
            3 -> {
                EvroVioResponse.Error(EvroVioResponseError.Feature(SnapPhotoError.MissingCameraPermission))
            }
            else -> {
                EvroVioResponse.Success(Unit)
            }
        }
    }

    /**
     * Method enabling biometrics in the app lock app
     * */
    @JvmStatic
    fun setBiometricsEnabled(appLockManager: AppLockManager, enabled: Boolean): EvroVioResponse<Unit, BiometricsError> {
        // A missing provider context gives InvalidConfiguration.Context before any hardware check
        // is made.
        val context = EvroVioProvider.context ?:
                return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        // The switch is stored only where BiometricsUtils finds biometric hardware; elsewhere
        // HardwareNotAvailable is returned and appLockManager is left unchanged.
        if (!BiometricsUtils.hasBiometricHardware(context))
            return EvroVioResponse.Error(EvroVioResponseError.Feature(BiometricsError.HardwareNotAvailable))

        appLockManager.setBiometricsOn(enabled)
        return EvroVioResponse.Success(Unit)
    }

    @JvmStatic
    fun getBiometricsEnabled(appLockManager: AppLockManager): EvroVioResponse<Boolean, BiometricsError> {
        val context = EvroVioProvider.context ?:
            return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        if (!BiometricsUtils.hasBiometricHardware(context))
            return EvroVioResponse.Error(EvroVioResponseError.Feature(BiometricsError.HardwareNotAvailable))

        // After the same context and hardware checks as setBiometricsEnabled, the value returned
        // is appLockManager.isSmartUnlockEnabled.
        return EvroVioResponse.Success(appLockManager.isSmartUnlockEnabled)
    }

    @JvmStatic
    fun getWifiSsid() : EvroVioResponse<String, SmartUnlockError> {
        val (currentWifiNetworkSSID, _, error) = getWifiNetworkInfo()
        if (error != null)
            return EvroVioResponse.Error(error)

        // When error is null the first element came from normalizeSsid, which never returns null,
        // so the non-null assertion holds.
        return EvroVioResponse.Success(currentWifiNetworkSSID!!)
    }

    /**
     * Checks run in a fixed order and the first failure wins: context, Wi-Fi internet, Wi-Fi
     * service, location permission, then connection info. Every failure yields a null SSID and
     * BSSID.
     */
    @JvmStatic
    fun getWifiNetworkInfo() :  Triple<String?, String?, EvroVioResponseError<SmartUnlockError>?> {
        val context = EvroVioProvider.context ?:
            return Triple( null,null,EvroVioResponseError.InvalidConfiguration.Context)
        if (!SharedUtils.isInternetOnThroughWIFI(context)) {
            return Triple(null,null,EvroVioResponseError.Feature(SmartUnlockError.NoWifiConnection))
        }
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            ?: return Triple(null,null,EvroVioResponseError.Feature(SmartUnlockError.WifiServiceNotAvailable))

        // Location permission is checked before connectionInfo is read because Android withholds
        // the real SSID and BSSID from apps without it.
        if (!LocationUtils.hasRequiredLocationPermission(context))
            return Triple(null,null,EvroVioResponseError.Feature(SmartUnlockError.MissingLocationPermissions))

        val wifiInfo = wifiManager.connectionInfo ?:
            return Triple(null,null,EvroVioResponseError.Feature(SmartUnlockError.NoWifiConnection))

        // The SSID is unquoted by normalizeSsid, while the BSSID is passed through as reported and
        // may be null.
        return Triple(normalizeSsid(wifiInfo.ssid), wifiInfo.bssid, null)
    }

    /**
     * Trust list edits go straight to AppLockPreferences; getBluetoothDevices reads the same list
     * to set each device's trusted flag.
     */
    @JvmStatic
    fun removeTrustedBluetoothDevice(device: BluetoothDevice){
        AppLockPreferences.getInstance().removeTrustedBluetoothDevice(device)
    }

    @JvmStatic
    fun addTrustedBluetoothDevice(device: BluetoothDevice){
        AppLockPreferences.getInstance().addTrustedBluetoothDevice(device)
    }


    /**
     * Method retrieving the list of paired Bluetooth devices
     * */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getBluetoothDevices(): List<BluetoothDevice> {
        // Every early return below yields an empty list, so no context, no Bluetooth service, no
        // adapter or no bonded set all look like having no paired devices.
        val bluetoothDevices = mutableListOf<BluetoothDevice>()
        val trustedBluetoothDevices = AppLockPreferences.getInstance().trustedBluetoothDevices
        val context  = EvroVioProvider.context ?: return bluetoothDevices
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            ?: return bluetoothDevices
        val bluetoothAdapter = manager.adapter ?: return bluetoothDevices
        val bondedDevices = bluetoothAdapter.bondedDevices ?: return bluetoothDevices
        // Devices lacking a name or address are dropped, which is what lets the non-null
        // assertions below hold.
        val deviceList = bondedDevices.filter { device -> device.name != null && device.address != null }
        deviceList.forEachIndexed { _, device: android.bluetooth.BluetoothDevice ->
            var isTrusted = false
            if (trustedBluetoothDevices.isNotEmpty()) {
                // A device is trusted when any stored entry has the same MAC address.
                // return@forEach only ends the current lambda call, so the scan continues, but
                // isTrusted never goes back to false once set.
                trustedBluetoothDevices.forEach { deviceDetail: BluetoothDevice? ->
                    if (deviceDetail?.macAddress == device.address) {
                        isTrusted = true
                        return@forEach
                    }
                }
            } else {
                isTrusted = false
            }
            // The connection flag comes from the reflective isDeviceConnected check, so it reads
            // false wherever that call fails.
            val blDeviceItem = com.lantavia.applock.sdk.commands.BluetoothDevice(device.name!!,device.address!!,isDeviceConnected(device),isTrusted)
            bluetoothDevices.add(blDeviceItem)
        }
        return bluetoothDevices
    }

    // Checks whether the device is currently connected
    private fun isDeviceConnected(device: android.bluetooth.BluetoothDevice): Boolean {
        var isConnected = false


        // Using reflection to access the hidden method isConnected()
        try {
            // The hidden isConnected method is looked up by reflection; any Throwable, or a result
            // that is not a Boolean, leaves the answer false.
            val method = device.javaClass.getMethod("isConnected")
            isConnected = method.invoke(device) as? Boolean ?: false
        } catch (_: Throwable) {
        }
        return isConnected
    }

    @JvmStatic
    fun hasBluetooth(): Boolean {
        val context  = EvroVioProvider.context ?: return false
        val pm = context.packageManager ?:return false
        // Both classic Bluetooth and Bluetooth LE must be present; a device with only one of them
        // reports false, as does a missing context or package manager.
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
                && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    /**
     * This method tries to check if the device is currently ignoring battery optimizations.
     * @param context -> the current context
     * */
    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: Context) : Boolean {
        // Uses the context passed in rather than EvroVioProvider.context, so it does not depend on
        // the provider having been given one.
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * This method asks the user to let the application ignore battery optimizations.
     * @param context -> the current context
     * */
    @JvmStatic
    fun requestIgnoreBatteryOptimizations(context: Context) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        intent.data = (Uri.parse("package:" + context.packageName))
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity; the package: URI
        // points the system dialog at this app.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
    @JvmStatic
    fun normalizeSsid(ssid: String?): String {
        // At most one trailing and one leading double quote are removed, so an SSID reported with
        // surrounding quotes as "Home" becomes Home, an unquoted Home is unchanged, and null
        // becomes an empty string.
        ssid?.let {
            val mBuilder = StringBuilder(ssid)
            if (mBuilder[mBuilder.lastIndex] == '\"')
                mBuilder.deleteCharAt(mBuilder.lastIndex)
            if (mBuilder[0] == '\"')
                mBuilder.deleteCharAt(0)
            return mBuilder.toString()
        }
        return ""
    }
}
