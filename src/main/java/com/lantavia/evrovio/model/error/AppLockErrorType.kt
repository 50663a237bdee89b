package com.lantavia.evrovio.model.error

import com.lantavia.evrovio.model.error.mapper.ErrorCode

enum class AppLockErrorType(val code: String) : ErrorCode {
    PIN_IS_NULL_OR_EMPTY("pinIsNullOrEmpty"),
    PIN_TOO_SHORT("pinTooShort"),
    PIN_TOO_LONG("pinTooLong"),
    PIN_CONTAINS_LETTERS("pinContainsLetters"),
    BATTERY_OPTIMIZATION_ALREADY_IGNORING("batteryOptimizationAlreadyIgnoring"),
    BATTERY_OPTIMIZATION_NOT_AVAILABLE("batteryOptimizationNotAvailable"),
    BIOMETRICS_HARDWARE_NOT_AVAILABLE("biometricsHardwareNotAvailable"),
    NO_WIFI_CONNECTION("noWifiConnection"),
    WIFI_SERVICE_NOT_AVAILABLE("wifiServiceNotAvailable"),
    BLUETOOTH_SERVICE_NOT_AVAILABLE("bluetoothServiceNotAvailable"),
    BLUETOOTH_HARDWARE_NOT_AVAILABLE("bluetoothHardwareNotAvailable"),
    MISSING_BLUETOOTH_PERMISSION("missingBluetoothPermission"),
    MISSING_LOCATION_PERMISSIONS("missingLocationPermissions"),
    SNAP_PHOTO_HARDWARE_NOT_AVAILABLE("snapPhotoHardwareNotAvailable"),
    MISSING_CAMERA_PERMISSION("missingCameraPermission");

    override val errorCode: String
        get() = code
}
