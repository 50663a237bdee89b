/*
 * Declares the app lock module's command set, with one method per command, each taking its own
 * command type from APP_LOCK. Every method returns Unit, so none hands a result straight back to
 * its caller. Settings such as biometrics, random keyboard, lock mode, snap photo, smart WiFi,
 * smart Bluetooth and photo upload each have a getter and setter pair. The interface is internal,
 * so only code in this module can implement or call it.
 */
package com.lantavia.applock.sdk.commands

/**
 * Interface implemented by CommandsHandler's class
 * Defines all the commands of the module
 */
internal interface CommandsHandler {

    fun lockApp(cmd: APP_LOCK.CMD_LOCK_APP)
    fun unlockApp(cmd: APP_LOCK.CMD_UNLOCK_APP)
    /**
     * AppLockError.PINError lists the PIN rejections the module defines: null or empty, too short,
     * too long, or containing non-digit characters.
     */
    fun setPIN(cmd: APP_LOCK.CMD_SET_PIN)
    fun isPINSet(cmd: APP_LOCK.CMD_IS_PIN_SET)
    fun getUseBiometrics(cmd: APP_LOCK.CMD_GET_USE_BIOMETRICS)
    fun setUseBiometrics(cmd: APP_LOCK.CMD_SET_USE_BIOMETRICS)
    fun getUseRandomKeyboardStatus(cmd: APP_LOCK.CMD_GET_USE_RANDOM_KEYBOARD_STATUS)
    fun setUseRandomKeyboardStatus(cmd: APP_LOCK.CMD_SET_USE_RANDOM_KEYBOARD_STATUS)
    fun getLockMode(cmd: APP_LOCK.CMD_GET_LOCK_MODE)
    fun setLockMode(cmd: APP_LOCK.CMD_SET_LOCK_MODE)
    fun getAllSavedPhotos(cmd: APP_LOCK.CMD_GET_ALL_SAVED_PHOTOS)
    fun deleteSavedPhoto(cmd: APP_LOCK.CMD_DELETE_SAVED_PHOTO)
    fun getSnapPhotoStatus(cmd: APP_LOCK.CMD_GET_SNAP_PHOTO_STATUS)
    fun setSnapPhotoStatus(cmd: APP_LOCK.CMD_SET_SNAP_PHOTO_STATUS)
    fun getAllApps(cmd: APP_LOCK.CMD_GET_ALL_APPS)
    fun getMissingPermissions(cmd: APP_LOCK.CMD_GET_MISSING_PERMISSIONS)
    fun getTrustedWifis(cmd: APP_LOCK.CMD_GET_TRUSTED_WIFIS)
    fun addTrustedWifi(cmd: APP_LOCK.CMD_ADD_TRUSTED_WIFI)
    fun removeTrustedWifi(cmd: APP_LOCK.CMD_REMOVE_TRUSTED_WIFI)
    fun addCurrentWifiTrusted(cmd: APP_LOCK.CMD_ADD_CURRENT_WIFI_TRUSTED)
    fun removeCurrentWifiTrusted(cmd: APP_LOCK.CMD_REMOVE_CURRENT_WIFI_TRUSTED)
    fun isCurrentWifiTrusted(cmd: APP_LOCK.CMD_IS_CURRENT_WIFI_TRUSTED)
    fun getSmartWifiStatus(cmd: APP_LOCK.CMD_GET_SMART_WIFI_STATUS)
    fun setSmartWifiStatus(cmd: APP_LOCK.CMD_SET_SMART_WIFI_STATUS)
    fun isAnyAppLocked(cmd: APP_LOCK.CMD_IS_ANY_APP_LOCKED)
    fun getCurrentWifiSSID(cmd: APP_LOCK.CMD_GET_CURRENT_WIFI_SSID)
    fun getBluetoothDevices(cmd: APP_LOCK.CMD_GET_BLUETOOTH_DEVICES)
    fun addTrustedBluetoothDevice(cmd: APP_LOCK.CMD_ADD_TRUSTED_BLUETOOTH_DEVICE)
    fun removeTrustedBluetoothDevice(cmd: APP_LOCK.CMD_REMOVE_TRUSTED_BLUETOOTH_DEVICE)
    fun getSmartBluetoothStatus(cmd: APP_LOCK.CMD_GET_SMART_BLUETOOTH_STATUS)
    fun setSmartBluetoothStatus(cmd: APP_LOCK.CMD_SET_SMART_BLUETOOTH_STATUS)
    /**
     * AppLockError.BatteryOptimizationError covers two cases: optimizations are already being
     * ignored, or the device does not support battery optimization.
     */
    fun requestIgnoreBatteryOptimizations(cmd: APP_LOCK.CMD_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    fun getUploadPhotosStatus(cmd: APP_LOCK.CMD_GET_UPLOAD_PHOTOS_STATUS)
    fun setUploadPhotosStatus(cmd: APP_LOCK.CMD_SET_UPLOAD_PHOTOS_STATUS)
}
