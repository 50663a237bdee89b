/*
 * Builds the JSON object that carries the user token, device id and app id, using values from
 * ConnectLoginSettings. getPdi uses the token held in the key store, while getSpecificPdi accepts
 * any token. Each input is checked in turn, and the first empty one is logged and causes a null
 * result.
 */
package com.bd.android.connect.login;

import android.text.TextUtils;

import com.bd.android.shared.BDUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PdiUtils {

    private static final String QUOTES_JSON_KEY = "user_token";

    private static final String LOGTAG = "BdPdi";
    private static final String DEVICE_JSON_KEY = "device_id";
    private static final String APP_ID = "app_id";

    /**
     * @return a JSONObject containing deviceID, userToken and appID
     */
    public static JSONObject getPdi(String appID) {
        // The token is read from the key store, not from shared preferences. Before the settings
        // are initialised there is no pdi, as getSpecificPdi says.
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return getSpecificPdi(appID, ConnectLoginSettings.getInstance().getStoredSourceId());
    }

    public static JSONObject getSpecificPdi(String appID, String userToken) {

        if (TextUtils.isEmpty(appID)) {
            BDUtils.logDebugError(LOGTAG, "getSpecificPdi: appID is empty");
            return null;
        }
        if (TextUtils.isEmpty(userToken)) {
            BDUtils.logDebugError(LOGTAG, "getSpecificPdi: userToken is empty");
            return null;
        }

        if (ConnectLoginSettings.getInstance() == null) {
            BDUtils.logDebugError(LOGTAG, "getSpecificPdi: ConnectLoginSettings.getInstance() is NULL");
            return null;
        }

        // getDeviceId may save a newly derived id and call connectApp when the store has none, so
        // building a pdi can register the device.
        String deviceID = ConnectLoginSettings.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceID)) {
            BDUtils.logDebugError(LOGTAG, "getSpecificPdi: deviceID is empty");
            return null;
        }

        JSONObject pdi = null;
        try {
            JSONObject json = new JSONObject();
            json.put(QUOTES_JSON_KEY, userToken);
            json.put(DEVICE_JSON_KEY, deviceID);
            json.put(APP_ID, appID);
            pdi = json;
        } catch (JSONException e) {
            BDUtils.logDebugError(LOGTAG, "JSONException : " + e);
        }

        return pdi;
    }
}
