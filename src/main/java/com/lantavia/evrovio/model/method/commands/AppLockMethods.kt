package com.lantavia.evrovio.model.method.commands

/**
 * Wire names end in "ForAppLock", so no other feature's method shares one.
 */
enum class AppLockMethods(val methodName: String) {
    SET_PIN("setPinForAppLock"),
    IS_PIN_SET("isPinSetForAppLock"),
    LOCK_APP("lockAppForAppLock"),
    UNLOCK_APP("unlockAppForAppLock"),
    IS_ANY_APP_LOCKED("isAnyAppLockedForAppLock"),
    GET_ALL_APPS("getAllAppsForAppLock"),
    SET_LOCK_MODE("setLockModeForAppLock"),
    GET_LOCK_MODE("getLockModeForAppLock"),
    SET_USE_BIOMETRICS("setUseBiometricsForAppLock"),
    GET_USE_BIOMETRICS("getUseBiometricsForAppLock"),
    SET_USE_RANDOM_KEYBOARD_STATUS("setUseRandomKeyboardStatusForAppLock"),
    GET_USE_RANDOM_KEYBOARD_STATUS("getUseRandomKeyboardStatusForAppLock"),
    ADD_TRUSTED_WIFI("addTrustedWifiForAppLock"),
    REMOVE_TRUSTED_WIFI("removeTrustedWifiForAppLock"),
    ADD_CURRENT_WIFI_TRUSTED("addCurrentWifiTrustedForAppLock"),
    REMOVE_CURRENT_WIFI_TRUSTED("removeCurrentWifiTrustedForAppLock"),
    IS_CURRENT_WIFI_TRUSTED("isCurrentWifiTrustedForAppLock"),
    GET_TRUSTED_WIFIS("getTrustedWifisForAppLock"),
    GET_CURRENT_WIFI_SSID("getCurrentWifiSsidForAppLock"),
    SET_SMART_WIFI_STATUS("setSmartWifiStatusForAppLock"),
    GET_SMART_WIFI_STATUS("getSmartWifiStatusForAppLock"),
    ADD_TRUSTED_BLUETOOTH_DEVICE("addTrustedBluetoothDeviceForAppLock"),
    REMOVE_TRUSTED_BLUETOOTH_DEVICE("removeTrustedBluetoothDeviceForAppLock"),
    GET_BLUETOOTH_DEVICES("getBluetoothDevicesForAppLock"),
    SET_SMART_BLUETOOTH_STATUS("setSmartBluetoothStatusForAppLock"),
    GET_SMART_BLUETOOTH_STATUS("getSmartBluetoothStatusForAppLock"),
    SET_SNAP_PHOTO_STATUS("setSnapPhotoStatusForAppLock"),
    GET_SNAP_PHOTO_STATUS("getSnapPhotoStatusForAppLock"),
    SET_UPLOAD_PHOTO_STATUS("setUploadPhotoStatusForAppLock"),
    GET_UPLOAD_PHOTO_STATUS("getUploadPhotoStatusForAppLock"),
    GET_ALL_SAVED_PHOTOS("getAllSavedPhotosForAppLock"),
    DELETE_SAVED_PHOTO("deleteSavedPhotoForAppLock"),
    GET_MISSING_PERMISSIONS("getMissingPermissionsForAppLock"),
    SETUP_APP_LOCK_NOTIFICATIONS_SETTINGS("setupAppLockNotificationsSettingsForAppLock"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): AppLockMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
