/*
 * Process-wide store for the anti-theft SDK's settings, backed by a private SharedPreferences
 * file, that also holds the device-admin component and the registered status listeners. The single
 * instance comes from getInstance, whose constructor opens the preferences, looks up
 * DevicePolicyManager and then moves any values left in the older settings file. getInstanceOrNull
 * returns that instance without creating it, so Utils and WipeManager only see it once getInstance
 * has run. setConnector must be called before isFeatureEnabled can report true; it also subscribes
 * this object to connector state changes, which are passed on as status codes to every queued
 * listener. Feature toggles, alarm volume, last location sync and the last uploaded status string
 * are plain preference reads and writes.
 */
package com.lantavia.antitheft.sdk;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.ServiceController;
import com.bd.android.shared.SharedUtils;
import com.lantavia.antitheft.sdk.AntitheftManager.StatusListener;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.common.StringIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InternalSettingsManager implements ServiceController.StateListener {

    private static final String TAG = "c";
    private static InternalSettingsManager instance;
    String alarmSoundAsset = null;
    private SharedPreferences prefs;
    private ServiceController connector = null;
    /**
     * Held only in memory through setClientId, separate from the PREF_CLIENT_ID preference; Utils
     * passes it to ConnectLoginHelper.getAuthHeaders, so it is null until set.
     */
    private String clientId = null;
    private android.content.Context context;
    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;
    /**
     * A concurrent queue lets notifyCallbacks iterate while listeners are added or removed on
     * other threads; addCallback keeps each listener in it at most once.
     */
    private ConcurrentLinkedQueue<StatusListener> callbacks;

    private InternalSettingsManager(android.content.Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", android.content.Context.MODE_PRIVATE);
        policyManager = (DevicePolicyManager) context.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, DeviceAdminStatusReceiver.class);
        callbacks = new ConcurrentLinkedQueue<>();
        // Migration runs inside the constructor so legacy values are already moved before any
        // getter reads prefs.
        migrateLegacySettings();
    }

    /**
     * Account fields go into preferences, but the phone name is handed to SharedUtils.storePin
     * instead. apply() updates the in-memory values at once and writes to disk in the background.
     */
    private void saveUserCredentials(String bdUserName, String bdUserToken, String bdAccountType, String phoneName,
                                     String clientId) {
        prefs.edit()
                .putString("PREF_BD_USER_NAME", bdUserName)
                .putString("PREF_BD_USER_TOKEN", bdUserToken)
                .putString("PREF_BD_ACCOUNT_TYPE", bdAccountType)
                .putString("PREF_CLIENT_ID", clientId)
                .apply();
        SharedUtils.storePin(phoneName);
    }

    /**
     * Proceeds when any legacy key exists or PREF_DEVICE_NAME is still in the new preferences.
     * Every key it checks is removed below, so a second run returns early.
     */
    private void migrateLegacySettings() {
        // If lantavia settings is inexistent
        final SharedPreferences bdSettings = context.getSharedPreferences("LANTAVIA_SETTINGS",
                android.content.Context.MODE_PRIVATE);
        if (bdSettings == null)
            return;
        // Check if Legacy ATSDK is installed
        if (!bdSettings.contains("bd_account_type") &&
                !bdSettings.contains("bd_user_credential_enc") &&
                !bdSettings.contains("bd_user_credential") &&
                !bdSettings.contains("bd_user_name") &&
                !bdSettings.contains("bd_user_token") &&
                !bdSettings.contains("C2DM_TOKEN") &&
                !bdSettings.contains("DEVICE_ADMIN_ENABLED") &&
                !bdSettings.contains("DEVICE_LOCKED") &&
                !bdSettings.contains("PHONE_NAME") &&
                !bdSettings.contains("GEOLOCATE_ENABLED") &&
                !bdSettings.contains("LOCK_ENABLED") &&
                !bdSettings.contains("USER_LOGGED_IN") &&
                !bdSettings.contains("WIPE_ENABLED") &&
                !prefs.contains("PREF_DEVICE_NAME"))
            return;
        String phoneName = bdSettings.getString("PHONE_NAME", null);
        boolean isLoggedIn = bdSettings.getBoolean("USER_LOGGED_IN", false);
        String userName = bdSettings.getString("bd_user_name", "");
        String userToken = bdSettings.getString("bd_user_token", "");
        String accountType = bdSettings.getString("bd_account_type", "");
        String c2dmToken = bdSettings.getString("C2DM_TOKEN", "");
        boolean locateEnabled = bdSettings.getBoolean("GEOLOCATE_ENABLED", false);
        boolean wipeEnabled = bdSettings.getBoolean("WIPE_ENABLED", false);
        boolean lockEnabled = bdSettings.getBoolean("LOCK_ENABLED", false);
        boolean deviceAdminEnabled = bdSettings.getBoolean("DEVICE_LOCKED", false);
        // Clean up lantavia settings
        bdSettings.edit()
                .remove("bd_user_credential")
                .remove("bd_user_token")
                .remove("bd_account_type")
                .remove("bd_user_credential_enc")
                .remove("bd_user_name")
                .remove("USER_LOGGED_IN")
                .remove("PHONE_NAME")
                .remove("GEOLOCATE_ENABLED")
                .remove("WIPE_ENABLED")
                .remove("LOCK_ENABLED")
                .remove("DEVICE_ADMIN_ENABLED")
                .remove("DEVICE_LOCKED")
                .remove("C2DM_TOKEN")
                .apply();
        // Toggles, push token and credentials are carried over only for a logged-in legacy user;
        // otherwise the values read above are dropped along with the removed keys.
        if (isLoggedIn) {
            setLocateEnabled(locateEnabled);
            setWipeEnabled(wipeEnabled);
            setLockEnabled(lockEnabled);
            // The legacy token defaults to an empty string, never null, so updateC2dmToken takes
            // its storing branch.
            updateC2dmToken(c2dmToken, null);
            saveUserCredentials(userName, userToken, accountType, phoneName, getClientIdPref());
        }
        // Runs whether or not the user was logged in. A stored device name becomes the PIN, and a
        // missing or empty one is replaced by SharedUtils.getAccountId(). Because this follows
        // saveUserCredentials, it overwrites the phone name stored there.
        String deviceName = prefs.getString("PREF_DEVICE_NAME", null);
        prefs.edit()
                .remove("PREF_DEVICE_NAME")
                .apply();
        SharedUtils.storePin(((deviceName == null) || (deviceName.length() == 0)) ?
                SharedUtils.getAccountId() : deviceName);
    }

    /**
     * Synchronized lazy singleton: the context from the first call is kept, and contexts passed
     * later are ignored.
     */
    static synchronized InternalSettingsManager getInstance(android.content.Context context) {
        if (instance == null)
            instance = new InternalSettingsManager(context);

        return instance;
    }

    /**
     * Returns null until getInstance has been called; Utils and WipeManager rely on that order.
     */
    static synchronized InternalSettingsManager getInstanceOrNull() {
        return instance;
    }

    /**
     * @param token  : registration token
     * @param reason : reason for failure
     */
    @Deprecated
    private void updateC2dmToken(String token, String reason) {
        // A non-null token is stored together with its reason. With no token, the stored token is
        // removed only when the reason is "unregistered"; otherwise only the reason is recorded.
        if (token != null) {
            prefs.edit()
                    .putString("PREF_BD_C2DM_TOKEN", token)
                    .putString("PREF_BD_C2DM_REASON", reason)
                    .apply();
        } else {
            if (reason.equals("unregistered"))
                prefs.edit()
                        .remove("PREF_BD_C2DM_TOKEN")
                        .putString("PREF_BD_C2DM_REASON", reason)
                        .apply();
            else
                prefs.edit()
                        .putString("PREF_BD_C2DM_REASON", reason)
                        .apply();

        }
    }

    /**
     * -1 is a sentinel that deletes the stored threshold, so readers find the key absent rather
     * than a value of -1.
     */
    void setFailThreshold(int threshold) {
        if (-1 == threshold) {
            prefs.edit()
                    .remove("last_fail_threshol")
                    .apply();
            return;
        }

        prefs.edit()
                .putInt("last_fail_threshol", threshold)
                .apply();
    }

    /**
     * Replaces the connector used by isFeatureEnabled and isFeatureAllowed and registers this
     * manager for its state changes; a previous connector is not unsubscribed here.
     */
    void setConnector(ServiceController connector) {
        this.connector = connector;
        this.connector.addListener(this);
    }

    /**
     * null clears the saved low-battery location; any other string, including an empty one, is
     * stored as given.
     */
    void setLowBatteryLocation(String location) {
        if (location == null) {
            prefs.edit()
                    .remove("location_low_batery")
                    .apply();
        } else {
            prefs.edit()
                    .putString("location_low_batery", location)
                    .apply();
        }
    }

    void removeCallback(StatusListener callback) {
        if (callbacks.contains(callback))
            callbacks.remove(callback);
    }

    /**
     * Connector state 200 is passed to listeners as status 715 and -200 as 716; every other state
     * is ignored.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 200:
                notifyCallbacks(715);
                break;
            case -200:
                notifyCallbacks(716);
                break;
            default:
                break;
        }
    }

    /**
     * Removes every registered listener along with the lock, wipe and locate toggles and
     * PREF_ANSWER_TO_NUMBER. Afterwards the is*Enabled getters fall back to their default of true.
     */
    void resetAntitheftSettings() {
        if (!callbacks.isEmpty())
            callbacks.clear();
        prefs.edit()
                .remove("PREF_AT_LOCK_ENABLED")
                .remove("PREF_AT_WIPE_ENABLED")
                .remove("PREF_AT_LOCATE_ENABLED")
                .remove("PREF_ANSWER_TO_NUMBER")
                .apply();
    }

    /**
     * Does nothing unless the admin component is active. A failure in removeActiveAdmin is logged
     * and reported through the AntitheftManager callback instead of being thrown.
     */
    synchronized void disableDeviceAdmin() {
        if ((adminComponent == null) || (policyManager == null))
            return;
        if (policyManager.isAdminActive(adminComponent)) {
            try {
                policyManager.removeActiveAdmin(adminComponent);
            } catch (Exception se) {
                BDUtils.logError(TAG, "InternalSettingsManager - disableDeviceAdmin - SecurityException : " + Log.getStackTraceString(se));
                BDUtils.reportMessage(AntitheftManager.getInstance().getCallback(), "InternalSettingsManager - disableDeviceAdmin Exception");
                BDUtils.reportError(AntitheftManager.getInstance().getCallback(), se);
            }
        }
    }

    /**
     * Only opens the system screen; whether the user accepted is learned later through
     * isDeviceAdminActive, not from this call.
     */
    synchronized void requestDeviceAdmin(Activity activity) {
        // Launch the activity to have the user enable our admin.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(StringIds.deviceAdminExplanation));
        activity.startActivity(intent);
    }

    synchronized boolean isDeviceAdminActive() {
        return (adminComponent != null) && (policyManager != null) && policyManager.isAdminActive(adminComponent);
    }

    /**
     * Fetches the service again if the constructor got null, so WipeManager can still obtain one;
     * isDeviceAdminActive reads only the field.
     */
    DevicePolicyManager getPolicyManager() {
        if (policyManager == null)
            policyManager = (DevicePolicyManager) context.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        return policyManager;
    }

    /**
     * Returns null when a required location permission is missing, WifiManager is unavailable or
     * it has no results. Otherwise each cached result becomes an object with mac_address,
     * signal_strength and ssid. It reads the results WifiManager already holds and starts no new
     * scan.
     */
    synchronized JSONArray collectWifiScan() {
        if (Utils.hasMissingPermissions(context))
            return null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        if (wifiManager == null)
            return null;

        List<ScanResult> wifiresults = wifiManager.getScanResults();
        if (wifiresults == null)
            return null;

        JSONArray jscandata = new JSONArray();
        for (ScanResult result : wifiresults) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("mac_address", result.BSSID);
                jo.put("signal_strength", result.level);
                jo.put("ssid", result.SSID);
                jscandata.put(jo);
            } catch (JSONException e) {
                BDUtils.logError(TAG, "JSONException : " + Log.getStackTraceString(e));
            }
        }
        return jscandata;
    }

    /**
     * Reports false until setConnector has run.
     */
    boolean isFeatureEnabled(int feature) {
        if (connector == null)
            return false;
        return connector.canProceed(feature);
    }

    /**
     * Runs on the caller's thread. Because the queue is iterated directly, a listener added or
     * removed during delivery may or may not be called.
     */
    void notifyCallbacks(int status) {
        for (StatusListener callback : callbacks) {
            if (callback != null)
                callback.onStatus(status);
        }
    }

    void addCallback(StatusListener callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    /**
     * Used only by the migration, which falls back to the default client id when none is stored.
     */
    private String getClientIdPref() {
        String clientId = prefs.getString("PREF_CLIENT_ID", "lantavia");
        if (clientId == null)
            clientId = "lantavia";
        return clientId;
    }

    void setLocateEnabled(boolean locateEnabled) {
        prefs.edit()
                .putBoolean("PREF_AT_LOCATE_ENABLED", locateEnabled)
                .apply();
    }

    void setLockEnabled(boolean lockEnabled) {
        prefs.edit()
                .putBoolean("PREF_AT_LOCK_ENABLED", lockEnabled)
                .apply();
    }

    void setWipeEnabled(boolean wipeEnabled) {
        prefs.edit()
                .putBoolean("PREF_AT_WIPE_ENABLED", wipeEnabled)
                .apply();
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    void setSendLocationEvent(boolean value) {
        prefs.edit()
                .putBoolean("send_location_event", value)
                .apply();
    }

    void setAtSettings(String atSettings) {
        prefs.edit().putString("PREF_AT_SETTINGS", atSettings).apply();
    }

    void setLastLocationSync(long lastLocationSync) {
        prefs.edit().putLong("PREF_LOCATION_LAST_SYNC", lastLocationSync).apply();
    }

    void setPushIdAt(String phoneName) {
        prefs.edit().putString("PREF_PUSH_ID_AT", phoneName).apply();
    }

    void setAlarmVolume(int originalAlarmVolume) {
        prefs.edit().putInt("PREF_ALARM_VOLUME", originalAlarmVolume).apply();
    }

    /**
     * Defaults to 1 when no volume has been saved.
     */
    int getAlarmVolume() {
        return prefs.getInt("PREF_ALARM_VOLUME", 1);
    }

    String getClientId() {
        return clientId;
    }

    ComponentName getAdminComponent() {
        return adminComponent;
    }

    boolean isSendLocationEvent() {
        return prefs.getBoolean("send_location_event", false);
    }

    String getAtSettings() {
        return prefs.getString("PREF_AT_SETTINGS", "");
    }

    /**
     * Locate, lock and wipe all default to enabled until explicitly set to false.
     */
    boolean isLocateEnabled() {
        return prefs.getBoolean("PREF_AT_LOCATE_ENABLED", true);
    }

    long getLastLocationSync() {
        return prefs.getLong("PREF_LOCATION_LAST_SYNC", 0);
    }

    boolean isLockEnabled() {
        return prefs.getBoolean("PREF_AT_LOCK_ENABLED", true);
    }

    boolean isWipeEnabled() {
        return prefs.getBoolean("PREF_AT_WIPE_ENABLED", true);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean isFeatureAllowed(int service) {
        return connector.isPermitted(service);
    }
}
