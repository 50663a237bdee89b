/*
 * Keeps the antitheft settings in a private SharedPreferences file. It also owns the device policy
 * manager, the admin component and the state listeners that other classes reach through the shared
 * instance. createInstance must be called once with a Context before getInstance returns anything
 * but null, and the constructor moves values from an older preferences file into the current keys.
 * Most members are getters and setters over preference keys, written asynchronously with apply. It
 * also starts and removes device admin activation, turns Wi-Fi scan results into JSON and passes
 * state changes to the registered listeners.
 */
package com.lantavia.antitheft.sdk;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.antitheft.sdk.commands.StateChangeReason;
import app.evrovio.logging.EvroVioLogger;
import com.chilisecurity.security.R;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsManager2 {
    private static final String logTag = "c";
    // asset file name of the alarm sound
    String alarmSound = null;
    private Context context;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private SharedPreferences prefs;
    /**
     * A concurrent queue lets listeners be added or removed while notifyStateChanged iterates,
     * because its iterator is weakly consistent and does not throw
     * ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<AntitheftManager.StateListener> listeners;

    private static SettingsManager2 instance;

    private SettingsManager2 (Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE);
        devicePolicyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        adminComponent = new ComponentName(this.context, DeviceAdminStatusReceiver.class);
        listeners = new ConcurrentLinkedQueue<>();
        migrateLegacyPreferences();

    }
    /**
     * Does work only when the old file still holds one of the listed keys or the current file
     * still has PREF_DEVICE_NAME. Those keys are removed below, so later constructions skip the
     * block.
     */
    private void migrateLegacyPreferences() {
        SharedPreferences legacyPrefs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
        if (legacyPrefs == null) {
            return;
        }

        // check if there are legacy pref keys present in legacy file
        if (legacyPrefs.contains("bd_account_type")
                || legacyPrefs.contains("bd_user_credential_enc")
                || legacyPrefs.contains("bd_user_credential")
                || legacyPrefs.contains("bd_user_name")
                || legacyPrefs.contains("bd_user_token")
                || legacyPrefs.contains("C2DM_TOKEN")
                || legacyPrefs.contains("DEVICE_ADMIN_ENABLED")
                || legacyPrefs.contains("DEVICE_LOCKED")
                || legacyPrefs.contains("PHONE_NAME")
                || legacyPrefs.contains("GEOLOCATE_ENABLED")
                || legacyPrefs.contains("LOCK_ENABLED")
                || legacyPrefs.contains("USER_LOGGED_IN")
                || legacyPrefs.contains("WIPE_ENABLED")
                || prefs.contains("PREF_DEVICE_NAME") ) {
            String phone_name = legacyPrefs.getString("PHONE_NAME", null);
            boolean userLoggedIn = legacyPrefs.getBoolean("USER_LOGGED_IN", false);
            String userName = legacyPrefs.getString("bd_user_name", "");
            String userToken = legacyPrefs.getString("bd_user_token", "");
            String accountType = legacyPrefs.getString("bd_account_type", "");
            String c2dmToken = legacyPrefs.getString("C2DM_TOKEN", "");
            boolean geolocateEnabled = legacyPrefs.getBoolean("GEOLOCATE_ENABLED", false);
            boolean wipeEnabled = legacyPrefs.getBoolean("WIPE_ENABLED", false);
            boolean lockEnabled = legacyPrefs.getBoolean("LOCK_ENABLED", false);
            boolean deviceLocked = legacyPrefs.getBoolean("DEVICE_LOCKED", false);
            // The values are read into locals first because this edit drops them from the old
            // file; apply writes to disk asynchronously, but the in-memory map changes at once.
            legacyPrefs.edit()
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

            // migrate user credentials (also C2DM_Token and ATSettings cloud flags)
            if(userLoggedIn) {
                // Settings and credentials are copied only for a logged-in user and are otherwise
                // dropped. The legacy flags default to false here while the current getters
                // default to true, so a missing legacy flag becomes an explicit false.
                setLocateEnabled(geolocateEnabled);
                setWipeEnabled(wipeEnabled);
                setLockEnabled(lockEnabled);
                // reason is null here, so saveC2dmToken takes its first branch; c2dmToken is
                // non-null because its default is an empty string.
                saveC2dmToken(c2dmToken, null);
                saveUserCredentials(userName, userToken, accountType, phone_name, getClientId());
            }

            // migrate device name (if not found in prefs or empty, falls back to SharedUtils.getDeviceName())
            String bdDeviceName = prefs.getString("PREF_DEVICE_NAME", null);
            prefs.edit().remove("PREF_DEVICE_NAME").apply();
            SharedUtils.setDeviceName(bdDeviceName == null || bdDeviceName.length() == 0 ? SharedUtils.getDeviceName() : bdDeviceName);
        }
    }

    // used by the user credentials migration
    private String getClientId() {
        // Falls back to examplevendor when the key is absent.
        String clientId = prefs.getString("PREF_CLIENT_ID", "examplevendor");
        if (clientId == null) {
            return "examplevendor";
        }
        return clientId;
    }

    /**
     * Returns null until createInstance has run; AntitheftUtils and LockManager read it without
     * creating it.
     */
    static synchronized SettingsManager2 getInstance() {
        return instance;
    }

    /**
     * Only the first Context is kept; later calls return the existing instance unchanged.
     */
    static synchronized SettingsManager2 createInstance(Context context) {
        if( instance == null){
            instance = new SettingsManager2(context);
        }
        return instance;
    }

    /**
     * With a null token, reason must be non-null, or reason.equals throws. The value unregistered
     * removes the stored token, while any other reason keeps it and only updates the reason.
     */
    @Deprecated
    private void saveC2dmToken(String token, String reason) {
        if (token != null){
            this.prefs.edit()
                    .putString("PREF_BD_C2DM_TOKEN", token)
                    .putString("PREF_BD_C2DM_REASON", reason)
                    .apply();
        }else if (reason.equals("unregistered")) {
            this.prefs.edit()
                    .remove("PREF_BD_C2DM_TOKEN")
                    .putString("PREF_BD_C2DM_REASON", reason)
                    .apply();
        }else{
            this.prefs.edit()
                    .putString("PREF_BD_C2DM_REASON", reason)
                    .apply();
        }
    }

    /**
     * The device name is stored through SharedUtils, not in this preferences file.
     */
    private void saveUserCredentials(String userName, String userToken, String accountType, String deviceName, String clientId){
        prefs.edit()
                .putString("PREF_BD_USER_NAME", userName)
                .putString("PREF_BD_USER_TOKEN", userToken)
                .putString("PREF_BD_ACCOUNT_TYPE", accountType)
                .putString("PREF_CLIENT_ID", clientId)
                .apply();
        SharedUtils.setDeviceName(deviceName);

    }

    void setWipeEnabled(boolean enabled) {
        prefs.edit()
                .putBoolean("PREF_AT_WIPE_ENABLED", enabled)
                .apply();
    }

    void setSendLocationEvent(boolean isSendLocationEvent){
        prefs.edit()
                .putBoolean("send_location_event", isSendLocationEvent)
                .apply();
    }

    void setAtSettings(String at_settings){
        prefs.edit()
                .putString("PREF_AT_SETTINGS", at_settings)
                .apply();
    }

    /**
     * -1 removes the key, which matches the -1 default of getLastFailThreshold, so a cleared value
     * and an unset one read the same.
     */
    void setLastFailThreshold(int fail_threshold){
        if(-1 == fail_threshold){
            prefs.edit()
                    .remove("last_fail_threshol")
                    .apply();
        }else {
            prefs.edit()
                    .putInt("last_fail_threshol", fail_threshold)
                    .apply();
        }
    }

    void setLocationLastSync(long last_sync){
        prefs.edit()
                .putLong("PREF_LOCATION_LAST_SYNC", last_sync)
                .apply();
    }

    /**
     * null removes the key, so getLocationLowBattery returns null again.
     */
    void setLocationLowBattery(String location_low_batery){
        if(location_low_batery == null){
            prefs.edit()
                    .remove("location_low_batery")
                    .apply();
        }else {
            prefs.edit()
                    .putString("location_low_batery", location_low_batery)
                    .apply();
        }
    }

    String getLocationLowBattery(){
        return prefs.getString("location_low_batery", null);
    }

    int getLastFailThreshold(){
        return prefs.getInt("last_fail_threshol", -1);
    }

    void setPushIdAt(String atPushIdPref){
        prefs.edit()
                .putString("PREF_PUSH_ID_AT", atPushIdPref)
                .apply();
    }

    void removeListener(AntitheftManager.StateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    void clearAtSettings(){
        prefs.edit()
                .remove("PREF_AT_SETTINGS")
                .apply();
    }

    /**
     * Clears the listeners, the three feature flags and PREF_ANSWER_TO_NUMBER, so the flags read
     * as true again through their getters' defaults. PREF_AT_SETTINGS, the alarm volume and the
     * credentials are left in place.
     */
    void reset(){
        if(!listeners.isEmpty()){
            listeners.clear();
        }
        prefs.edit()
                .remove("PREF_AT_LOCK_ENABLED")
                .remove("PREF_AT_WIPE_ENABLED")
                .remove("PREF_AT_LOCATE_ENABLED")
                .remove("PREF_ANSWER_TO_NUMBER")
                .apply();
    }

    /**
     * Does nothing when admin is not active; a failure to remove it is logged and reported but not
     * thrown.
     */
    synchronized void disableDeviceAdmin() {
        if(adminComponent == null || devicePolicyManager == null){
            return;
        }

        if (devicePolicyManager.isAdminActive(adminComponent)) {
            try {
                devicePolicyManager.removeActiveAdmin(adminComponent);
            } catch (Exception e) {
                EvroVioLogger.INSTANCE.logErrorWithTag(logTag,"InternalSettingsManager - disableDeviceAdmin - SecurityException : " + Log.getStackTraceString(e));
                BDUtils.logToFirebase("InternalSettingsManager - disableDeviceAdmin Exception");
                BDUtils.reportToFirebase(e);
            }
        }
    }

    /**
     * Only starts the system activity; whether the user granted admin shows later through
     * isDeviceAdminActive. The Activity parameter shadows the context field.
     */
    synchronized void requestDeviceAdmin(Activity context) {
        // Launch the activity to have the user enable our admin.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_explanation));
        context.startActivity(intent);
    }

    /**
     * Defaults to 1 when startAlarm never saved a volume.
     */
    int getAlarmVolume() {
        return prefs.getInt("PREF_ALARM_VOLUME", 1);

    }

    ComponentName getAdminComponent() {
        return adminComponent;
    }

    synchronized boolean isDeviceAdminActive() {
        return adminComponent != null && devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Fetches the service again if it was null at construction.
     */
    DevicePolicyManager getDevicePolicyManager(){
        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        return devicePolicyManager;
    }

    boolean isSendLocationEvent(){
        return prefs.getBoolean("send_location_event", false);
    }

    String getAtSettings(){
        return prefs.getString("PREF_AT_SETTINGS", "");
    }

    /**
     * The lock, locate and wipe flags all default to true, so a fresh install or a reset reports
     * every remote command as enabled.
     */
    boolean isLocateEnabled() {
        return prefs.getBoolean("PREF_AT_LOCATE_ENABLED", true);
    }

    long getLocationLastSync(){
        return prefs.getLong("PREF_LOCATION_LAST_SYNC", 0);
    }

    boolean isLockEnabled() {
        return prefs.getBoolean("PREF_AT_LOCK_ENABLED", true);
    }

    /**
     * Returns null, not an empty array, when a location permission is missing, Wi-Fi is
     * unavailable, the scan throws SecurityException or the result list is null. An empty scan
     * gives an empty array, and an entry whose JSON put fails is skipped.
     */
    synchronized JSONArray getWifiAccessPoints() {
        if(AntitheftUtils.hasMissingPermissions(context))
            return null;
        // Each entry carries the BSSID, the signal level in dBm and the SSID.
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }

        List<ScanResult> scanResults;
        try {
            scanResults = wifi.getScanResults();
        } catch (SecurityException e) {
            EvroVioLogger.INSTANCE.logErrorWithTag(logTag, "SecurityException : " + e.getMessage());
            return null;
        }

        if (scanResults == null){
            return null;
        }

        JSONArray macs = new JSONArray();
        for (ScanResult s : scanResults) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mac_address", s.BSSID);
                obj.put("signal_strength", s.level);
                obj.put("ssid", s.SSID);
                macs.put(obj);
            } catch (JSONException e) {
                EvroVioLogger.INSTANCE.logErrorWithTag(logTag,"JSONException : " + Log.getStackTraceString(e));
            }
        }
        return macs;
    }

    boolean isWipeEnabled() {
        return prefs.getBoolean("PREF_AT_WIPE_ENABLED", true);
    }




    /**
     * Listeners run synchronously on the caller's thread in insertion order, and an exception from
     * one stops the rest.
     */
    void notifyStateChanged(StateChangeReason reason) {
        for (AntitheftManager.StateListener listener : listeners) {
            if (listener != null) {
                listener.onStateChanged(reason);
            }
        }
    }

    /**
     * Duplicates, judged by equals, are ignored.
     */
    void addListener(AntitheftManager.StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }



    void setAlarmVolume(int alarmVolume) {
        prefs.edit()
                .putInt("PREF_ALARM_VOLUME", alarmVolume)
                .apply();
    }

    void setLocateEnabled(boolean enabled) {
        prefs.edit()
                .putBoolean("PREF_AT_LOCATE_ENABLED", enabled)
                .apply();
    }

    void setLockEnabled(boolean enabled) {
        prefs.edit()
                .putBoolean("PREF_AT_LOCK_ENABLED", enabled)
                .apply();

    }

}
