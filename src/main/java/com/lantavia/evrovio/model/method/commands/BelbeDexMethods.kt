package com.lantavia.evrovio.model.method.commands

/**
 * Wire names end in "ForBelbeDex", so no other feature's method shares one.
 */
enum class BelbeDexMethods(val methodName: String) {
    CMD_START("startForBelbeDex"),
    CMD_STOP("stopForBelbeDex"),
    CMD_IS_AVAILABLE("isAvailableForBelbeDex"),
    CMD_IS_FEATURE_ON("isFeatureOnForBelbeDex"),
    CMD_GET_MISSING_PERMISSIONS("getMissingPermissionsForBelbeDex"),
    CMD_ADD_EXCEPTION("addExceptionForBelbeDex"),
    CMD_REMOVE_EXCEPTION("removeExceptionForBelbeDex"),
    CMD_GET_EXCEPTIONS("getExceptionsForBelbeDex"),
    SETUP_THREAT_URL_ALERT_OVERLAY_SETTINGS("setupThreatUrlAlertOverlaySettingsForBelbeDex"),
    SETUP_THREAT_URL_ALERT_NOTIFICATION_SETTINGS("setupThreatUrlAlertNotificationSettingsForBelbeDex"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): BelbeDexMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
