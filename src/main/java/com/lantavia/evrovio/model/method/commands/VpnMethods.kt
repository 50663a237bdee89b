/*
 * Maps VPN method-name strings to entries; fromString scans values() in declaration order and
 * returns the entry whose methodName equals the argument, or NOT_SUPPORTED otherwise.
 */
package com.lantavia.evrovio.model.method.commands

enum class VpnMethods(val methodName: String) {
    /**
     * Most strings end in Vpn, so a bare name does not match: "connect" gives NOT_SUPPORTED, while
     * "connectVpn" gives CONNECT.
     */
    CONNECT("connectVpn"),
    DISCONNECT("disconnectVpn"),
    LOCATIONS("locationsVpn"),
    PROTOCOLS("protocolsVpn"),
    FETCH_IP("fetchIpVpn"),
    CONFIGURE("configureVpn"),
    IS_CONFIGURED("isConfiguredVpn"),
    GET_REMAINING_TRAFFIC("getRemainingTrafficVpn"),
    GET_STATE("getStateVpn"),
    REQUEST_VPN_PERMISSION("requestVpnPermissionVpn"),
    PROFILE_INSTALLED("profileInstalledVpn"),
    CURRENT_VPN_PROVIDER("currentVpnProviderVpn"),
    /**
     * SET_SETTING and SET_SETTING_RESOURCE hold different full strings and equality is required,
     * so "setSettingVpn" never resolves to SET_SETTING_RESOURCE.
     */
    SET_SETTING("setSettingVpn"),
    GET_SETTING("getSettingVpn"),
    SET_SETTING_RESOURCE("setSettingResourceVpn"),
    GET_SETTING_RESOURCE("getSettingResourceVpn"),
    REFRESH_STATISTICS("refreshStatisticsVpn"),
    SETUP_VPN_FEATURE_SETTINGS("setupVpnFeatureSettingsVpn"),
    /**
     * This string and the two after it lack the Vpn suffix, so callers must send them exactly as
     * written.
     */
    SETUP_VPN_NOTIFICATIONS_SETTINGS("setupAndroidVpnNotificationsSettings"),
    ATTACH_ENGAGEMENT_NOTIFICATIONS_IF_NEEDED("attachEngagementNotificationsIfNeeded"),
    CANCEL_ENGAGEMENT_NOTIFICATIONS("cancelEngagementNotifications"),

    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        fun fromString(methodName: String?): VpnMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
