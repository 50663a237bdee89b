package com.lantavia.antitheft.sdk.commands

/**
 * This interface represents all commands that can be sent to the module.
 */
interface CommandsHandler {
    /**
     * This method retrieves the lock status.
     *
     * @param cmd the command with a callback
     */
    fun sendIsLockEnabledCommand(cmd: ANTITHEFT.CMD_IS_LOCK_ENABLED)

    /**
     * This method saves the lock status.
     *
     * @param cmd the command with a callback
     */
    fun sendSaveLockStateCommand(cmd: ANTITHEFT.CMD_SAVE_LOCK_STATE)

    /**
     * This method retrieves if wipe feature is enabled.
     *
     * @param cmd the command with a callback
     */
    fun sendIsWipeEnabledCommand(cmd: ANTITHEFT.CMD_IS_WIPE_ENABLED)

    /**
     * This method saves if wipe feature is enabled state to be used locally.
     *
     * @param cmd the command with a callback
     */
    fun sendSaveWipeStateCommand(cmd: ANTITHEFT.CMD_SAVE_WIPE_STATE)

    /**
     * This method disables the device admin, after that locate will not be enabled.
     *
     * @param cmd the command with a callback
     */
    fun sendDisableDeviceAdminCommand(cmd: ANTITHEFT.CMD_DISABLE_DEVICE_ADMIN)

    /**
     * This method enables the device admin.
     *
     * @param cmd the command with a callback
     */
    fun sendEnableDeviceAdminCommand(cmd: ANTITHEFT.CMD_ENABLE_DEVICE_ADMIN)

    /**
     * This method retrieves device admin if is enabled.
     *
     * @param cmd the command with a callback
     */
    fun sendGetDeviceAdminStateCommand(cmd: ANTITHEFT.CMD_GET_DEVICE_ADMIN_STATE)

    /**
     * This method retrieves all took photos locally stored if any.
     *
     * @param cmd the command with a callback
     */
    fun sendGetAllSavedPhotos(cmd: ANTITHEFT.CMD_GET_ALL_SAVED_PHOTOS)

    /**
     * This method deletes a photo(s) that is stored locally.
     *
     * @param cmd the command with a callback
     */
    fun sendDeleteSavedPhoto(cmd: ANTITHEFT.CMD_DELETE_SAVED_PHOTO)

    /**
     * This method retrieves if permissions are missing.
     *
     * @param cmd the command with a callback
     */
    fun sendNeedPermissionsCommand(cmd: ANTITHEFT.CMD_NEED_PERMISSIONS)

    /**
     * This method retrieves all missing permissions if any.
     *
     * @param cmd the command with a callback
     */
    fun sendGetMissingPermissionsCommand(cmd: ANTITHEFT.CMD_GET_MISSING_PERMISSIONS)

    /**
     * This method retrieves how many times the snap photo should be taken.
     *
     * @param cmd the command with a callback
     */
    fun sendGetSnapPhotoStatus(cmd: ANTITHEFT.CMD_GET_SNAP_PHOTO_STATUS)

    /**
     * This method sets how many times the snap photo should be taken.
     *
     * @param cmd the command with a callback
     */
    fun sendSetSnapPhotoStatus(cmd: ANTITHEFT.CMD_SET_SNAP_PHOTO_STATUS)

    /**
     * This method retrieves if upload photo should be uploaded.
     *
     * @param cmd the command with a callback
     */
    fun sendGetUploadPhotoStatus(cmd: ANTITHEFT.CMD_GET_UPLOAD_PHOTOS_STATUS)

    /**
     * This method sets if upload photo should be uploaded.
     *
     * @param cmd the command with a callback
     */
    fun sendSetUploadPhotoStatus(cmd: ANTITHEFT.CMD_SET_UPLOAD_PHOTOS_STATUS)

    /**
     * This method starts alarm sound.
     *
     * @param cmd the command with a callback
     */
    fun sendStartAlertSound(cmd: ANTITHEFT.CMD_START_ALERT_SOUND)

    /**
     * This method stops alarm sound.
     *
     * @param cmd the command with a callback
     */
    fun sendStopAlertSound(cmd: ANTITHEFT.CMD_STOP_ALERT_SOUND)

    /**
     * This method sets the sound file name
     *
     * @param cmd the command with a callback
     */
    fun sendSetScreamSoundFileNameCommand(cmd: ANTITHEFT.CMD_SET_SCREAM_SOUND_FILE_NAME)

    /**
     * This method retrieves if location feature is enabled.
     *
     * @param cmd the command with a callback
     */
    fun sendIsLocationEnabledCommand(cmd: ANTITHEFT.CMD_IS_LOCATION_ENABLED)

    /**
     * This method saves location feature is enabled state to be used locally.
     *
     * @param cmd the command with a callback
     */
    fun sendSaveLocateStateCommand(cmd: ANTITHEFT.CMD_SAVE_LOCATE_STATE)

    /**
     * This method retrieves if locate feature is enabled.
     *
     * @param cmd the command with a callback
     */
    fun sendIsLocateEnabledCommand(cmd: ANTITHEFT.CMD_IS_LOCATE_ENABLED)

    /**
     * This method checks is screen is set with a lock
     *
     * @param cmd the command with a callback
     */
    fun sendIsDeviceLockScreenSetCommand(cmd: ANTITHEFT.CMD_IS_DEVICE_LOCK_SCREEN_SET)
}
