package com.lantavia.evrovio.model.method.commands

/**
 * Wire names end in "ForAntiTheft", so no other feature's method shares one.
 */
enum class AntiTheftMethods(val methodName: String) {
    SAVE_LOCATE_STATE("saveLocateStateForAntiTheft"),
    IS_LOCATE_ENABLED("isLocateEnabledForAntiTheft"),
    SAVE_LOCK_STATE("saveLockStateForAntiTheft"),
    IS_LOCK_ENABLED("isLockEnabledForAntiTheft"),
    SAVE_WIPE_STATE("saveWipeStateForAntiTheft"),
    IS_WIPE_ENABLED("isWipeEnabledForAntiTheft"),
    IS_LOCATION_ENABLED("isLocationEnabledForAntiTheft"),
    START_ALERT_SOUND("startAlertSoundForAntiTheft"),
    STOP_ALERT_SOUND("stopAlertSoundForAntiTheft"),
    SET_SCREAM_SOUND_FILE_NAME("setScreamSoundFileNameForAntiTheft"),
    GET_SNAP_PHOTO_STATUS("getSnapPhotoStatusForAntiTheft"),
    SET_SNAP_PHOTO_STATUS("setSnapPhotoStatusForAntiTheft"),
    GET_UPLOAD_PHOTO_STATUS("getUploadPhotoStatusForAntiTheft"),
    SET_UPLOAD_PHOTO_STATUS("setUploadPhotoStatusForAntiTheft"),
    GET_ALL_SAVED_PHOTOS("getAllSavedPhotosForAntiTheft"),
    DELETE_SAVED_PHOTO("deleteSavedPhotoForAntiTheft"),
    GET_DEVICE_ADMIN_STATE("getDeviceAdminStateForAntiTheft"),
    ENABLE_DEVICE_ADMIN("enableDeviceAdminForAntiTheft"),
    IS_DEVICE_LOCK_SCREEN_SET("isDeviceLockScreenSetForAntiTheft"),
    NEED_PERMISSIONS("needPermissionsForAntiTheft"),
    GET_MISSING_PERMISSIONS("getMissingPermissionsForAntiTheft"),
    SETUP_ANTI_THEFT_FEATURE_SETTINGS("setupAntiTheftFeatureSettingsForAntiTheft"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): AntiTheftMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
