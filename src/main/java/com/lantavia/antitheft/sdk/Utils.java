/*
 * Static helpers that decide which location permissions the SDK needs and upload the anti-theft
 * status to the server settings endpoint. The settings instance is captured once, when the class
 * is first loaded. If InternalSettingsManager.getInstance has not run by then, every helper that
 * needs it returns false or does nothing for the life of the process. sendAtSettings reduces the
 * current state to one value, either a reason string or a remote_commands object. It compares that
 * value with the last one the server accepted and sends it only when it has changed.
 */
package com.lantavia.antitheft.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import api.ConnectApi;

@SuppressWarnings({"SameParameterValue", "BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
class Utils {

    private static final String TAG = "e";
    private static InternalSettingsManager settings;


    static {
        settings = InternalSettingsManager.getInstanceOrNull();
    }

    static List<String> getMissingPermissions(android.content.Context context) {
        List<String> missingPermissions = new ArrayList<>();
        List<String> requiredPermissions = getRequiredPermissions();
        for (String permission : requiredPermissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(permission);
        }
        return missingPermissions;
    }

    // From Android Q (API 29) background location is a separate permission, so it is added to the
    // list there; older versions need only fine and coarse location.
    public static List<String> getRequiredPermissions() {

        List<String> requiredPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requiredPermissions = Arrays.asList(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            requiredPermissions = Arrays.asList(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            );
        }
        return requiredPermissions;
    }

    static void sendAtSettings(android.content.Context context) {
        Log.d("ATSettings", "Sending AT settings");
        try {
            if (settings == null) {
                return;
            }
            JSONObject payload = new JSONObject();
            payload.put("setting_name", "antitheft_status");
            boolean send;
            String simpleString = null;
            JSONObject jsonObject = null;
            // The checks run in priority order: missing permissions, then inactive device admin,
            // then an unset PIN. Remote commands are reported only when all three pass. For
            // example, a device with admin off and no PIN sends device_admin_off.
            if (hasMissingPermissions(context)) {
                simpleString = "permissions_not_granted";
            } else if (!settings.isDeviceAdminActive()) {
                simpleString = "device_admin_off";
            } else if (!SharedUtils.isActivated()) {
                simpleString = "pin_not_set";
            } else {
                JSONObject toSend = new JSONObject();

                toSend.put("lock", canLock() ? 1 : 0);
                toSend.put("locate", canLocate() ? 1 : 0);
                toSend.put("wipe", canWipe() ? 1 : 0);
                // alert is always reported as 1, whatever the settings.
                toSend.put("alert", 1);
                jsonObject = new JSONObject();
                jsonObject.put("remote_commands", toSend);
                Log.d("ATSettings", "Remote commands: " + jsonObject.toString() + toSend.toString());
            }

            if (simpleString != null) {
                // Comparing with the stored string stops the same status from being sent twice.
                // The stored value changes only after a 200 response, so a failed upload is
                // retried on the next call.
                send = !simpleString.equals(settings.getAtSettings());
                payload.put("setting_value", simpleString);
            } else if (jsonObject != null) {
                send = !jsonObject.toString().equals(settings.getAtSettings());
                payload.put("setting_value", jsonObject);
            } else
                return;

            if (!send) {
                // No need to send AT settings ...
                return;
            }
            JSONObject headers = ConnectLoginHelper.getAuthHeaders(settings.getClientId());
            // Without auth headers nothing is sent and the stored value stays as it was.
            if (headers == null)
                return;

            // set settings
            int response = ConnectApi.request("connect/settings", "set_one", payload, headers);
            if (response == 200) {
                if (simpleString != null) {
                    settings.setAtSettings(simpleString);
                } else if (jsonObject != null) {
                    settings.setAtSettings(jsonObject.toString());
                }
                Log.d("ATSettings", "AT settings sent successfully");
            }

        } catch (JSONException e) {
            BDUtils.logError(TAG, "ATSDK - Utils - sendATSettings: " + e.toString());
        }
    }

    // Each capability needs its feature enabled by the connector and the matching user toggle.
    // With no settings instance all three are false, which sendAtSettings reports as 0.
    static boolean canLocate() {
        return settings != null && settings.isFeatureEnabled(64) && settings.isLocateEnabled();
    }

    static boolean canLock() {
        return settings != null && settings.isFeatureEnabled(256) && settings.isLockEnabled();
    }

    static boolean canWipe() {
        return settings != null && settings.isFeatureEnabled(128) && settings.isWipeEnabled();
    }

    static boolean hasMissingPermissions(android.content.Context context) {
        return getMissingPermissions(context).size() > 0;
    }

}
