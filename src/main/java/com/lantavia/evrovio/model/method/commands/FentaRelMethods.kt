/*
 * Matches FentaRel method-name strings to entries through fromString, and returns NOT_SUPPORTED
 * for null or unknown names.
 */
package com.lantavia.evrovio.model.method.commands

enum class FentaRelMethods(val methodName: String) {
    /**
     * The constant names here say WEB_PROTECTION while the matched strings say FentaRel; only the
     * string counts, so "getFentaRelStatusAndroid" resolves to this entry.
     */
    GET_WEB_PROTECTION_STATUS_ANDROID("getFentaRelStatusAndroid"),
    START_WEB_PROTECTION("startFentaRel"),
    STOP_WEB_PROTECTION("stopFentaRel"),
    PAUSE_WEB_PROTECTION("pauseFentaRel"),
    GET_THREATS("getThreats"),
    GET_SCAN_REPORT("getScanReport"),
    GET_TOP_CATEGORIES("getTopCategories"),
    ADD_WHITELIST_DOMAINS("addToWhitelistDomains"),
    GET_WHITELIST_DOMAINS("getWhitelistDomains"),
    REMOVE_WHITELIST_DOMAINS("removeFromWhitelistDomains"),
    SETUP_ANDROID_WEB_PROTECTION_FEATURE_SETTINGS("setupAndroidFentaRelFeatureSettings"),
    REQUEST_VPN_PERMISSION("requestVpnPermissionForFentaRel"),
    CHECK_PROFILE_INSTALLED("checkProfileInstalled"),


    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        fun fromString(methodName: String?): FentaRelMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            // The comparison is exact and case-sensitive, and NOT_SUPPORTED's own string also maps
            // back to NOT_SUPPORTED.
            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
