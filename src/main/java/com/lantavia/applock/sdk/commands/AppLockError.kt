package com.lantavia.applock.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

@Suppress("unused")
sealed class AppLockError : EvroVioError() {

    /**
     * Errors are grouped into sealed subclasses, so a when over AppLockError or over one group can
     * be exhaustive without an else branch.
     */
    sealed class PINError : AppLockError() {

        // PIN missing or empty
        object PINIsNullOrEmpty : PINError()

        // PIN is too short
        object PINTooShort : PINError()

        // PIN is too long
        object PINTooLong : PINError()

        // PIN contains non-digits characters
        object PINContainsLetters: PINError()
    }

    sealed class BatteryOptimizationError : AppLockError() {
        // Battery Optimization is already being ignored
        object AlreadyIgnoring: BatteryOptimizationError()

        // device does not support battery optimization
        object NotAvailable: BatteryOptimizationError()
    }

    sealed class BiometricsError : AppLockError() {
        // device does not support biometrics
        object HardwareNotAvailable: BiometricsError()
    }

    /**
     * Each reason is a singleton object, so callers match it by type or identity; it carries no
     * extra data.
     */
    sealed class SmartUnlockError : AppLockError() {
        object NoWifiConnection: SmartUnlockError()
        object WifiServiceNotAvailable: SmartUnlockError()
        object BluetoothServiceNotAvailable: SmartUnlockError()
        object BluetoothHardwareNotAvailable: SmartUnlockError()
        object MissingBluetoothPermission: SmartUnlockError()
        object MissingLocationPermissions: SmartUnlockError()
    }

    sealed class SnapPhotoError : AppLockError() {
        object HardwareNotAvailable: SnapPhotoError()
        object MissingCameraPermission: SnapPhotoError()
    }
}
