package com.bd.android.connect.login;

import org.json.JSONObject;

/**
 * The connect credentials of an app id, under the names its callers use. Each is the
 * {"user_token", "device_id", "app_id"} object of PdiUtils.getPdi, or null while not logged in.
 */
public final class ConnectLoginHelper {

    private ConnectLoginHelper() {
    }

    public static JSONObject getLoginData(String appId) {
        return PdiUtils.getPdi(appId);
    }

    public static JSONObject getConnectSource(String appId) {
        return PdiUtils.getPdi(appId);
    }

    public static JSONObject buildLoginParams(String appId) {
        return PdiUtils.getPdi(appId);
    }

    public static JSONObject getDeviceCredentials(String appId) {
        return PdiUtils.getPdi(appId);
    }

    public static JSONObject getAuthHeaders(String appId) {
        return PdiUtils.getPdi(appId);
    }

    public static JSONObject getAppKey(String appId) {
        return PdiUtils.getPdi(appId);
    }
}
