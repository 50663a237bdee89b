/*
 * Maps parental-control method-name strings to entries; fromString matches methodName exactly and
 * falls back to NOT_SUPPORTED for null or unknown names.
 */
package com.lantavia.evrovio.model.method.commands

enum class ParentalControlMethods(val methodName: String) {
    GET_PROFILES("getProfiles"),
    GET_PROFILE("getProfile"),
    CREATE_PROFILE("createProfile"),
    UPDATE_PROFILE("updateProfile"),
    DELETE_PROFILE("deleteProfile"),
    SET_ACTIVE_PROFILE("setActiveProfile"),
    GET_ACTIVE_PROFILE("getActiveProfile"),
    GET_PROFILE_DAILY_REPORT("getProfileDailyReport"),
    START_REPORTING("startReporting"),
    STOP_REPORTING("stopReporting"),
    REQUEST_EXTRA_TIME("requestExtraTime"),
    GET_PIN("getPin"),
    SETUP_ASK_FOR_MORE_TIME_NOTIFICATION_SETTINGS("setupAskForMoreTimeNotificationSettings"),
    /**
     * This wire name differs from the strings used by REQUEST_VPN_PERMISSION in VpnMethods and
     * FentaRelMethods, so each enum resolves only its own.
     */
    REQUEST_VPN_PERMISSION("requestVpnPermissionForParental"),
    /**
     * Its string "profileInstalled" differs from "profileInstalledVpn" in VpnMethods and
     * "checkProfileInstalled" in FentaRelMethods, so each name resolves in one enum only.
     */
    PROFILE_INSTALLED("profileInstalled"),
    /**
     * "getMissingPermissionsParental" is likewise distinct from the string that ZenlaVexMethods
     * uses for its GET_MISSING_PERMISSIONS.
     */
    GET_MISSING_PERMISSIONS("getMissingPermissionsParental"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): ParentalControlMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            // find behaves exactly like the firstOrNull used in the other enums, so the results
            // match theirs.
            return values().find { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
