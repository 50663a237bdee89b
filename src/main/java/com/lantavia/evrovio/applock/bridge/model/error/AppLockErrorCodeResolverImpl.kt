package com.lantavia.evrovio.applock.bridge.model.error

import com.lantavia.applock.sdk.commands.AppLockError
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppLockErrorCodeResolver
import com.lantavia.evrovio.model.error.AppLockErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

class AppLockErrorCodeResolverImpl : AppLockErrorCodeResolver {

    /**
     * Null means the error is not an AppLockError carried by a Feature error.
     */
    override fun getErrorType(error: EvroVioResponseError<*>): AppLockErrorType? {
        if (error is EvroVioResponseError.Feature<*>) {
            return when (error.error as? AppLockError ?: return null) {
                AppLockError.PINError.PINIsNullOrEmpty -> AppLockErrorType.PIN_IS_NULL_OR_EMPTY
                AppLockError.PINError.PINTooShort -> AppLockErrorType.PIN_TOO_SHORT
                AppLockError.PINError.PINTooLong -> AppLockErrorType.PIN_TOO_LONG
                AppLockError.PINError.PINContainsLetters -> AppLockErrorType.PIN_CONTAINS_LETTERS
                AppLockError.BatteryOptimizationError.AlreadyIgnoring -> AppLockErrorType.BATTERY_OPTIMIZATION_ALREADY_IGNORING
                AppLockError.BatteryOptimizationError.NotAvailable -> AppLockErrorType.BATTERY_OPTIMIZATION_NOT_AVAILABLE
                AppLockError.BiometricsError.HardwareNotAvailable -> AppLockErrorType.BIOMETRICS_HARDWARE_NOT_AVAILABLE
                AppLockError.SmartUnlockError.NoWifiConnection -> AppLockErrorType.NO_WIFI_CONNECTION
                AppLockError.SmartUnlockError.WifiServiceNotAvailable -> AppLockErrorType.WIFI_SERVICE_NOT_AVAILABLE
                AppLockError.SmartUnlockError.BluetoothServiceNotAvailable -> AppLockErrorType.BLUETOOTH_SERVICE_NOT_AVAILABLE
                AppLockError.SmartUnlockError.BluetoothHardwareNotAvailable -> AppLockErrorType.BLUETOOTH_HARDWARE_NOT_AVAILABLE
                AppLockError.SmartUnlockError.MissingBluetoothPermission -> AppLockErrorType.MISSING_BLUETOOTH_PERMISSION
                AppLockError.SmartUnlockError.MissingLocationPermissions -> AppLockErrorType.MISSING_LOCATION_PERMISSIONS
                AppLockError.SnapPhotoError.HardwareNotAvailable -> AppLockErrorType.SNAP_PHOTO_HARDWARE_NOT_AVAILABLE
                AppLockError.SnapPhotoError.MissingCameraPermission -> AppLockErrorType.MISSING_CAMERA_PERMISSION
            }
        }
        return null
    }
}
