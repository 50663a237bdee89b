package com.lantavia.evrovio.model.method.commands

/**
 * Wire names end in "ForAccountPrivacy", so no other feature's method shares one.
 */
enum class AccountPrivacyMethods(val methodName: String) {
    ADD_ACCOUNT("addAccountForAccountPrivacy"),
    REMOVE_ACCOUNT("removeAccountForAccountPrivacy"),
    VALIDATE_ACCOUNT("validateAccountForAccountPrivacy"),
    RESEND_VALIDATION("resendValidationForAccountPrivacy"),
    LIST_AP_ANDROID("listApAndroidForAccountPrivacy"),
    CHECK_AP_ANDROID("checkApAndroidForAccountPrivacy"),
    SOLVE_LEAK("solveLeakForAccountPrivacy"),
    UNSOLVE_LEAK("unsolveLeakForAccountPrivacy"),
    SET_PERIODIC_CHECK("setPeriodicCheckForAccountPrivacy"),
    GET_PERIODIC_CHECK("getPeriodicCheckForAccountPrivacy"),
    SETUP_SCAN_COMPLETED_NOTIFICATION_SETTINGS("setupScanCompletedNotificationSettingsForAccountPrivacy"),

    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): AccountPrivacyMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
