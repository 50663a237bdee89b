package com.lantavia.evrovio.model.method.commands

/**
 * Wire names end in "ForAppAnomaly", so no other feature's method shares one.
 */
enum class AppAnomalyMethods(val methodName: String) {
    CMD_ENABLE("enableForAppAnomaly"),
    CMD_DISABLE("disableForAppAnomaly"),
    CMD_IS_AVAILABLE("isAvailableForAppAnomaly"),
    CMD_IS_FEATURE_ON("isFeatureOnForAppAnomaly"),
    CMD_GET_MISSING_PERMISSIONS("getMissingPermissionsForAppAnomaly"),
    CMD_ADD_EXCEPTION("addExceptionForAppAnomaly"),
    CMD_REMOVE_EXCEPTION("removeExceptionForAppAnomaly"),
    CMD_GET_EXCEPTIONS("getExceptionsForAppAnomaly"),
    SETUP_APP_ANOMALY_EVENT_OVERLAY_SETTINGS("setupAppAnomalyEventOverlaySettingsForAppAnomaly"),
    SETUP_APP_ANOMALY_THREATS_DETECTED_NOTIFICATIONS_SETTINGS("setupAppAnomalyThreatsDetectedNotificationsSettingsForAppAnomaly"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): AppAnomalyMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
