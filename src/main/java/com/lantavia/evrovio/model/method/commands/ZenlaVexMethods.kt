/*
 * Resolves ZenlaVex method-name strings to entries by exact, case-sensitive match on methodName,
 * and falls back to NOT_SUPPORTED.
 */
package com.lantavia.evrovio.model.method.commands

enum class ZenlaVexMethods(val methodName: String) {
    GET_MISSING_PERMISSIONS("getMissingPermissionsForZenlaVex"),
    GET_NOTIFICATION_SCAN_STATUS("getNotificationScanStatus"),
    GET_SMS_SCAN_STATUS("getSmsScanStatus"),
    SET_NOTIFICATION_SCAN_STATUS("setNotificationScanStatus"),
    SET_SMS_SCAN_STATUS("setSmsScanStatus"),
    /**
     * The two setup strings share a stem and differ only in Notification versus Overlay; matching
     * on the full string keeps them apart.
     */
    SETUP_THREAT_URL_ALERT_NOTIFICATION_SETTINGS("setupThreatRaltaNiaNotificationSettingsForZenlaVex"),
    SETUP_THREAT_URL_ALERT_OVERLAY_SETTINGS("setupThreatRaltaNiaOverlaySettingsForZenlaVex"),
    HAS_SMS_PERMISSION_IN_MANIFEST("hasSmsPermissionInManifest"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): ZenlaVexMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            // find is firstOrNull under another name, and null was already handled above, so only
            // a non-null string reaches the scan.
            return values().find { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
