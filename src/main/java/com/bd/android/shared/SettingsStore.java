/*
 * Keeps shared settings in one private preferences file behind a lazily created singleton. The
 * constructor opens the file, moves values over from two older preference files, deletes obsolete
 * keys and records the install time. Several static accessors and the device-ID methods read
 * through the static instance field rather than the receiver, so getInstance must have run before
 * they are used. Passwords are stored as an MD5 hash plus the plain length, and license, EULA,
 * version, device name and ID values are single keyed entries.
 */
package com.bd.android.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bd.android.shared.crash.ICrashReporter;
import app.cloud.Hashing;

class SettingsStore {

    private static SettingsStore instance;

    private Context context = null;
    private SharedPreferences prefs = null;
    private long installTime = 0;
    /**
     * No-op default, so getCallback returns a usable reporter until setCallback replaces it.
     */
    private ICrashReporter callback = new ICrashReporter (){
        @Override
        public void log(String msg){}
        @Override
        public void report(Throwable t) {}
        @Override
        public void logcat(int priority, String tag, String msg) {}
    };

    private SettingsStore(Context context){
        this.context = context;

        this.prefs = context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", Context.MODE_PRIVATE);
        // Must run after prefs is assigned, because the migration writes the moved values into it.
        migrateLegacyPrefs();

        // remove old password sync value
        if (prefs.contains("PREF_PASSWORD_SYNC")) {
            prefs.edit().remove("PREF_PASSWORD_SYNC").apply();
        }

        // remove old client id value
        if (prefs.contains("CLIENT_ID")) {
            prefs.edit().remove("CLIENT_ID").apply();
        }

        try {
            this.installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the current time stands in for the install time.
            this.installTime = System.currentTimeMillis();
        }
    }


    /**
     * Only the first context passed is kept; later calls return the existing store and ignore
     * their argument.
     */
    static synchronized SettingsStore getInstance(Context context){
        if(instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    /**
     * Each value is copied into the shared file and then removed from its old file, so a later run
     * finds nothing left to move.
     */
    private void migrateLegacyPrefs() {
        SharedPreferences oldPrefs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
        if (oldPrefs != null && oldPrefs.contains("EULA_ACCEPTED_2")) {
            boolean eulaAccepted = oldPrefs.getBoolean("EULA_ACCEPTED_2", false);
            oldPrefs.edit().remove("EULA_ACCEPTED_2").apply();
            prefs.edit().putBoolean("EULA_ACCEPTED", eulaAccepted).apply();
        }

        oldPrefs = context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE);
        if (oldPrefs != null) {
            if (oldPrefs.contains("PREF_PASSWORD_MD5")) {
                String passMD5 = oldPrefs.getString("PREF_PASSWORD_MD5", null);
                oldPrefs.edit().remove("PREF_PASSWORD_MD5").apply();
                prefs.edit().putString("PREF_PASSWORD_MD5", passMD5).apply();
            }

            if (oldPrefs.contains("PREF_PASSWORD_LEN")) {
                int pwLen = oldPrefs.getInt("PREF_PASSWORD_LEN", 0);
                oldPrefs.edit().remove("PREF_PASSWORD_LEN").apply();
                prefs.edit().putInt("PREF_PASSWORD_LEN", pwLen).apply();
            }
        }
    }

    static synchronized void setStartLoggingTimestamp(long timestamp){
        instance.prefs.edit().putLong("START_LOGGING_TIMESTAMP", timestamp).apply();
    }

    /**
     * Compares the MD5 of the input with the stored hash; on a match, a stored length that differs
     * from the input length is overwritten with the input length.
     */
    boolean checkPassword(String newPass) {
        String passHash = Hashing.md5(newPass);
        boolean result = getPasswordHash().equals(passHash);
        if (result) {
            int storedLen = prefs.getInt("PREF_PASSWORD_LEN", -1);
            if (storedLen != newPass.length()) {
                prefs.edit().putInt("PREF_PASSWORD_LEN", newPass.length()).apply();
            }
        }
        return result;
    }

    int getAppVersionCode() {
        return prefs.getInt("app_version_code", -1);
    }

    ICrashReporter getCallback() {
        return callback;
    }

    String getDeviceId() {
        // removing deprecated pref
        if(instance.prefs.contains("DEVICE_ID_2")){
            instance.prefs.edit().remove("DEVICE_ID_2").apply();
        }
        return instance.prefs.getString("DEVICE_ID_3", null);
    }

    /**
     * The stored name, or Build.MODEL when it is missing or empty, is written back through
     * setDeviceName, so the fallback becomes stored; the stored copy is trimmed but the returned
     * value is not.
     */
    String getDeviceName() {
        String name = prefs.getString("device_name_new", null);
        if (name == null || name.length() == 0) {
            name = Build.MODEL;
        }
        setDeviceName(name);
        return name;
    }

    static synchronized boolean isEulaAccepted() {
        return instance.prefs.getBoolean("EULA_ACCEPTED", false);
    }

    static synchronized SettingsStore getCurrentInstance(){
        return instance;
    }

    static synchronized long getStartLoggingTimestamp(){
        return instance.prefs.getLong("START_LOGGING_TIMESTAMP", 0L);
    }

    String getLabsDeviceId(){
        return instance.prefs.getString("PREF_LABS_DEVICE_ID", null);
    }

    String getPasswordHash() {
        // The empty-string default is what hasPassword checks to decide whether any password is
        // set.
        return prefs.getString("PREF_PASSWORD_MD5", "");
    }

    int getPasswordLength() {
        return prefs.getInt("PREF_PASSWORD_LEN", 0);
    }

    boolean isPasswordSync() {
        return prefs.getBoolean("PREF_PASSWORD_SYNC_1", false);
    }

    boolean isThirdPartyLicensed() {
        return prefs.getBoolean("THIRD_PARTY_LICENSE_STATUS", false);
    }

    void setAppVersionCode(int appVersionCode) {
        prefs.edit().putInt("app_version_code", appVersionCode).apply();
    }

    void setCallback(ICrashReporter callback) {
        this.callback = callback;
    }

    void setDeviceId(String deviceId) {
        instance.prefs.edit().putString("DEVICE_ID_3", deviceId).apply();
    }

    void setLabsDeviceId(String deviceId){
        instance.prefs.edit().putString("PREF_LABS_DEVICE_ID", deviceId).apply();
    }

    /**
     * Null deletes the entry; otherwise the name is trimmed before it is stored.
     */
    void setDeviceName(String deviceName) {
        if (deviceName == null) {
            prefs.edit().remove("device_name_new").apply();
        } else {
            prefs.edit().putString("device_name_new", deviceName.trim()).apply();
        }
    }

    boolean hasPassword() {
        String savePass = getPasswordHash();
        return savePass.length() > 0;
    }

    /**
     * Hash and length are written in one commit; null removes both entries together.
     */
    void setPassword(String newPass) {
        if (newPass != null) {
            String passHash = Hashing.md5(newPass);
            prefs.edit().putString("PREF_PASSWORD_MD5", passHash).putInt("PREF_PASSWORD_LEN", newPass.length()).apply();
        } else {
            prefs.edit().remove("PREF_PASSWORD_MD5").remove("PREF_PASSWORD_LEN").apply();
        }
    }

    void setThirdPartyLicenseStatus(boolean flag) {
        prefs.edit().putBoolean("THIRD_PARTY_LICENSE_STATUS", flag).apply();
    }

    void setPasswordSync(boolean sync) {
        prefs.edit().putBoolean("PREF_PASSWORD_SYNC_1", sync).apply();
    }
}
