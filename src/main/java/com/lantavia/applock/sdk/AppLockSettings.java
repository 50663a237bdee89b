/*
 * Keeps the app lock module's persistent settings, counters and lists in SharedPreferences behind
 * one process-wide instance. getInstance builds it on first use, registering a receiver for
 * screen, user-switch and time-change broadcasts, and requireInstance returns it afterwards.
 * release unregisters the receiver and drops the instance. Trusted Wi-Fi networks live in the main
 * file as one JSON array string, intruder photo lists as Gson-serialized lists per PhotoSource,
 * and a second file holds suggested package names. Enum-valued settings are stored as constant
 * names and read back with valueOf. Methods that rewrite the JSON or photo lists are synchronized
 * on the instance so their read-modify-write steps don't interleave.
 */
package com.lantavia.applock.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.SharedUtils;
import com.lantavia.applock.sdk.sphoto.IntruderPhoto;
import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.applock.sdk.sphoto.PhotoManager.PhotoSource;
import com.google.gson.Gson;

import app.icons.AppLabels;
import app.lock2.AppLockApi;
import time.Clock;
import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.applock.sdk.internal.UserProfilesReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLockSettings {
    private static final String PREF_CAN_USE_USAGESTATS = "PREF_CAN_USE_USAGESTATS";
    /**
     * Legacy boolean key; migrateSmartWifiPref converts it into PREF_SMART_WIFI_STATUS and then
     * deletes it.
     */
    private static final String PREF_SMART_WIFI = "PREF_SMART_WIFI";
    private static final String PREF_SMART_WIFI_STATUS = "PREF_SMART_WIFI_STATUS";
    /**
     * Counts how many times canAttemptUnlock has granted an attempt since the last
     * resetUnlockTimeoutCount.
     */
    private static final String PREF_UNLOCK_TIMEOUT_CT = "PREF_UNLOCK_TIMEOUT_CT";
    private static final String PREF_SNAP_PHOTO_ITEMS_APPLOCK = "PREF_SNAP_PHOTO_ITEMS_APPLOCK";
    private static final String PREF_SNAP_PHOTO_ITEMS_DEVICE = "PREF_SNAP_PHOTO_ITEMS_DEVICE";
    /**
     * Legacy key for a single photo list; cleanupSnapPhotoItems removes it and treats its presence
     * as a reason to empty the photo directory.
     */
    private static final String PREF_SNAP_PHOTO_ITEMS = "PREF_SNAP_PHOTO_ITEMS";
    /**
     * Holds one JSON array string of objects with ssid, bssid, timestamp, latitude and longitude
     * keys, read and rewritten by every trusted Wi-Fi method below.
     */
    private static final String PREF_TRUSTED_WIFIS = "PREF_TRUSTED_WIFIS";
    private static final String PREF_UNLOCK_SPM_FAILED_ATTEMPTS = "PREF_UNLOCK_SPM_FAILED_ATTEMPTS";
    private static final String PREF_SNAP_PHOTO_ENABLED = "PREF_SNAP_PHOTO_ENABLED";
    private static final String PREF_SNAP_PHOTO_ENABLED_DEVICE = "PREF_SNAP_PHOTO_ENABLED_DEVICE";
    private static final String PREF_LAST_TIMESTAMP_TOAST_UUSL_SHOWN = "PREF_LAST_TIMESTAMP_TOAST_UUSL_SHOWN";
    private static final String PREF_LAST_TIMESTAMP_TOAST_TCW_SHOWN = "PREF_LAST_TIMESTAMP_TOAST_TCW_SHOWN";
    private static final String PREF_LOCK_MODE = "lock-mode";
    private static final String PREF_NEWAPP_RCV_NOTIFICATIONS = "newapp_rceive_notifications";
    private static final String PREF_SMART_UNLOCK_DIALOG_TIME = "PREF_SMART_UNLOCK_DIALOG_TIME";
    private static final String PREF_SNAP_PHOTO_FOCUS_EVENT = "PREF_SNAP_PHOTO_FOCUS_EVENT";
    private static final String PREF_SNAP_PHOTO_NEW_EVENT = "PREF_SNAP_PHOTO_NEW_EVENT";
    private static final String PREF_SNAP_PHOTO_UPLOAD_CENTRAL = "PREF_SNAP_PHOTO_UPLOAD_CENTRAL";
    private static final String PREF_UNLOCK_UNTIL_SCREEN_LOCK_STATE = "PREF_UNLOCK_UNTIL_SCREEN_LOCK_STATE";
    private static final String PREF_UNLOCK_TIMEOUT_LAST_CHECK = "PREF_UNLOCK_TIMEOUT_LAST_CHECK";
    private static final String PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS = "PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS";
    private static final String PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED = "PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED";
    private static final String PREF_USE_FINGERPRINT = "PREF_USE_FINGERPRINT";
    private static final String PREF_USE_RANDOM_KEYS = "PREF_USE_RANDOM_KEYS";
    private static final String PREF_BIOMETRICS_ENABLED_BEFORE = "PREF_BIOMETRICS_ENABLED_BEFORE";
    private static final String PREF_BIOMETRICS_LOCKOUT_ERROR = "PREF_BIOMETRICS_LOCKOUT_ERROR";
    private static final String PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP = "PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP";
    private static final String PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR = "PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR";
    private static final String PREF_LAST_PROTECTED_PACK = "last-protected-pack";
    private static final String PREF_LAST_UNLOCKED_PACK = "last-unlocked-pack";

    private SharedPreferences prefs;
    /**
     * Second preferences file whose keys are suggested package names, each stored with the value
     * true; getSuggestedApps reads only the keys.
     */
    private SharedPreferences suggestedPrefs;
    /**
     * Both pending fields are held in memory only and never written to preferences, so they are
     * lost when the instance is released or the process ends.
     */
    private String pendingValue = null;
    private JSONObject pendingJson = null;
    private Context context;
    private UserProfilesReceiver profileReceiver = null;
    private AppLabels appLabels;
    private ICrashReporter crashReporter;
    @SuppressLint("StaticFieldLeak")
    protected static AppLockSettings instance;
    /**
     * The 30-second window that isUnlockTimeoutActive measures from the stored last check.
     */
    public static final long CHECK_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    /**
     * Replaced by the host application's package name as soon as the constructor runs.
     */
    static String securityPackage = "com.lantavia.security";

    /**
     * Selects which of the two toast timestamp keys setLastToastTimestamp and
     * getLastToastTimestamp use.
     */
    enum UnlockSuspendType {SU_UNTIL_SCREEN_LOCK, SU_TRUST_CURRENT_WIFI}

    /**
     * Stored by name; every value except TCW_DISABLED counts as enabled in isSmartWifiEnabled.
     */
    enum SmartWifiStatus {TCW_DISABLED, TCW_ENABLED, TCW_ENABLED_TOAST_NOT_SHOWN_FROM_DIALOG, TCW_ENABLED_TOAST_NOT_SHOWN, TCW_ENABLED_TOAST_SHOWN}

    /**
     * Any value other than UUSL_DISABLED makes getLockMode report UNTIL_SCREEN_LOCK.
     */
    public enum UntilScreenLockState {UUSL_DISABLED, UUSL_ENABLED, UUSL_ENABLED_TOAST_NOT_SHOWN, UUSL_ENABLED_TOAST_SHOWN}

    /**
     * Later calls ignore their Context argument and return the existing object. The lock keeps two
     * threads from each building an instance and registering two receivers.
     */
    public static synchronized AppLockSettings getInstance(Context context) {
        if (instance == null)
            instance = new AppLockSettings(context);

        return instance;
    }

    /**
     * Returned as is by getSuggestedApps when the suggested file has no keys, so callers receive
     * this shared set itself.
     */
    private static final Set<String> defaultTrustedApps = new HashSet<>(Arrays.asList("com.android.mms", "com.whatsapp",
            "com.facebook.katana", "com.google.android.gm", "com.android.settings", "com.android.vending",
            "com.android.contacts", "com.android.email", "com.sec.android.gallery3d", "com.android.gallery3d",
            "com.google.android.GoogleCamera", "com.android.chrome", "com.google.android.contacts", "com.google.android.apps.docs",
            "com.google.android.apps.plus", "com.google.android.apps.messaging", "com.facebook.work"));

    /**
     * Runs once per instance; the receiver registered here stays registered until release, the
     * only place that unregisters it.
     */
    private AppLockSettings(Context context) {
        this.context = context;
        securityPackage = this.context.getPackageName();
        prefs = this.context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE);
        suggestedPrefs = this.context.getSharedPreferences("suggested.xml", Context.MODE_PRIVATE);

        // Screen, user-present, time-change and user-switch broadcasts all go to the one
        // UserProfilesReceiver.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_TIME_CHANGED);
        screenFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        screenFilter.addAction(Intent.ACTION_USER_FOREGROUND);

        profileReceiver = new UserProfilesReceiver();
        this.context.registerReceiver(profileReceiver, screenFilter);

        // force recheck for usage stats api
        prefs.edit().remove(PREF_CAN_USE_USAGESTATS).apply();
    }

    /**
     * Converts the legacy boolean into the status key (true to TCW_ENABLED, false to
     * TCW_DISABLED), then deletes it, so the conversion happens at most once. Both readers of the
     * status call this first.
     */
    private void migrateSmartWifiPref() {
        if (prefs.contains(PREF_SMART_WIFI)) {
            setSmartWifiEnabled(prefs.getBoolean(PREF_SMART_WIFI, true));
            prefs.edit().remove(PREF_SMART_WIFI).apply();
        }
    }

    /**
     * Returns the raw stored name, or TCW_ENABLED when nothing is stored.
     */
    String getSmartWifiStatusName() {
        migrateSmartWifiPref();
        return prefs.getString(PREF_SMART_WIFI_STATUS, SmartWifiStatus.TCW_ENABLED.name());
    }

    /**
     * Returns false while fewer than 5 failed attempts are recorded and fewer than 2 grants are
     * counted. Otherwise it clears the failed attempts, bumps the grant count and returns true.
     * Example: failed 5 and count 0 gives true and count 1; failed 3 and count 1 gives false.
     * Failed 0 and count 2 gives true and count 3, and from then on every call returns true until
     * resetUnlockTimeoutCount.
     */
    public boolean canAttemptUnlock() {
        int attemptsCt = prefs.getInt(PREF_UNLOCK_TIMEOUT_CT, 0);
        if (getAppLockFailedAttempts() < 5 && attemptsCt < 2) {
            return false;
        }

        resetAppLockFailedAttempts();
        prefs.edit().putInt(AppLockSettings.PREF_UNLOCK_TIMEOUT_CT, attemptsCt + 1).apply();
        return true;
    }

    /**
     * Reads the counter that recordWifiUnlock keeps under the SSID string itself as the key. Gives
     * 0 when not connected or never recorded, and unlike recordWifiUnlock it does not require
     * internet over Wi-Fi.
     */
    int getWifiUnlockCount() {
        WifiInfo currentWifi = SharedUtils.getConnectedWifiInfo(context);
        if (currentWifi == null)
            return 0;
        else
            return prefs.getInt(currentWifi.getSSID(), 0);
    }

    /**
     * Counts only when internet goes through Wi-Fi and connection info is available. The counter
     * shares the main preferences file, keyed by the SSID exactly as WifiInfo returns it.
     * Afterwards it stamps the smart unlock dialog time, which changes at most once per calendar
     * day.
     */
    public void recordWifiUnlock() {
        if (!SharedUtils.isInternetOnThroughWIFI(context))
            return;

        WifiInfo currentWifi = SharedUtils.getConnectedWifiInfo(context);
        if (currentWifi == null)
            return;

        String ssid = currentWifi.getSSID();
        int wifiSsidCount = prefs.getInt(ssid, 0);
        prefs.edit().putInt(ssid, ++wifiSsidCount).apply();

        updateSmartUnlockDialogTime(Clock.now());
    }

    /**
     * An empty suggested file, as before saveSuggestedKeys has stored anything, falls back to the
     * built-in list.
     */
    Set<String> getSuggestedApps() {
        Set<String> keys = suggestedPrefs.getAll().keySet();
        return keys.size() == 0 ? defaultTrustedApps : keys;
    }

    /**
     * Turns off the notification flag and writes the list back through saveSnapPhotoItems. For
     * DEVICE every photo is changed. For APPLOCK only photos whose app name equals packageName
     * change, or all of them when packageName is null or empty.
     */
    public synchronized void clearSnapPhotoFlags(PhotoSource source, String packageName) {
        String filePreferenceName = null;
        if (source.equals(PhotoSource.APPLOCK)) {
            filePreferenceName = PREF_SNAP_PHOTO_ITEMS_APPLOCK;
        } else if (source.equals(PhotoSource.DEVICE)) {
            filePreferenceName = PREF_SNAP_PHOTO_ITEMS_DEVICE;
        }

        // An empty stored string or an unknown source makes Gson return null, so the method
        // returns before writing anything.
        String fileList = filePreferenceName == null ? null : prefs.getString(filePreferenceName, ""); //$NON-NLS-1$
        Gson gson = new Gson();
        LinkedList<IntruderPhoto> items = gson.fromJson(fileList, PhotoManager.TYPE_TOKEN);
        if (items == null) {
            return;
        }

        if (source.equals(PhotoSource.DEVICE)) {
            for (IntruderPhoto photo : items) {
                photo.setShowNotification(false);
            }
        } else {
            for (IntruderPhoto photo : items) {

                if (TextUtils.equals(packageName, photo.getAppName()) || TextUtils.isEmpty(packageName)) {
                    photo.setShowNotification(false);
                }
            }
        }

        saveSnapPhotoItems(source, items);
    }

    /**
     * Returns an empty array when nothing is stored. Returns null, after logging, when the stored
     * string fails to parse, so callers must handle null.
     */
    synchronized JSONArray getTrustedWifis() {
        JSONArray trustedWifis = null;
        String wifiList = prefs.getString(PREF_TRUSTED_WIFIS, null);
        try {
            trustedWifis = wifiList == null ? new JSONArray() : new JSONArray(wifiList);
        } catch (JSONException e) {
            BDUtils.logError(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return trustedWifis;
    }

    /**
     * Replaces every entry whose BSSID matches with one new entry carrying the given SSID,
     * timestamp and location. Nothing is added when no entry had that BSSID.
     */
    synchronized void updateTrustedWifi(String ssid, String bssid, long timestamp, Location location) {
        // addTrustedWifiByName below needs both names and a location; without them the entry is kept.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid) || location == null)
            return;
        String wifiList = prefs.getString(PREF_TRUSTED_WIFIS, null);

        JSONArray trustedWifis;
        boolean found = false;
        try {
            trustedWifis = wifiList == null ? new JSONArray() : new JSONArray(wifiList);
            // Stepping i back after remove re-reads the slot the next element shifted into.
            // Example: BSSIDs b1, b2, b1 with bssid b1: index 0 is removed, i returns to 0 and
            // checks b2, then the second b1, now at index 1, is removed, leaving only b2.
            for (int i = 0; i < trustedWifis.length(); i++) {
                JSONObject ssidObj = trustedWifis.getJSONObject(i);
                if (!ssidObj.getString("bssid").equals(bssid)) {
                    continue;
                }
                trustedWifis.remove(i);
                i--;
                found = true;
            }
        } catch (JSONException e) {
            // A parse error, or an entry without a "bssid" key, leaves the stored list untouched.
            return;
        }
        // Written even when nothing matched. The entry re-added below keeps the SSID as given and
        // stores latitude and longitude as numbers, whereas addTrustedWifi stores them as strings.
        prefs.edit().putString(PREF_TRUSTED_WIFIS, trustedWifis.toString()).apply();
        if (found) {
            addTrustedWifiByName(ssid, bssid, timestamp, location);
        }
    }

    /**
     * A separate counter from the app lock one; resetSpmFailedAttempts sets it back to 0.
     */
    public void incrementSpmFailedAttempts() {
        int currentAttempts = prefs.getInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, 0);
        prefs.edit().putInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, ++currentAttempts).apply();
    }

    /**
     * Compares calendar year and day of year in the default time zone, so the result for two
     * instants depends on the zone. A time of 0 falls in 1970, so an unset stored time never
     * matches a current one.
     */
    boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(new Date(time1));
        c2.setTime(new Date(time2));
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The stored value is compared against SystemClock.elapsedRealtime(), so callers must store
     * times from that clock. Example: last check 100000 and now 110000 leave 20000, so the timeout
     * is active. At 135000 the result is -5000: inactive and reset to 0. A stored value ahead of
     * the clock, as after a reboot restarts elapsed time, gives more than 30 s and is cleared too.
     */
    public boolean isUnlockTimeoutActive() {
        long lastCheck = getUnlockTimeoutLastCheck();
        long remaining = lastCheck + CHECK_INTERVAL - SystemClock.elapsedRealtime();

        if (remaining <= 0 || remaining > CHECK_INTERVAL) {
            setUnlockTimeoutLastCheck(0);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The answer stays cached until the constructor clears it. It is true when some activity
     * handles the usage access settings screen.
     */
    boolean canUseUsageStats() {
        if (prefs.contains(PREF_CAN_USE_USAGESTATS))
            return prefs.getBoolean(PREF_CAN_USE_USAGESTATS, false);

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
            prefs.edit().putBoolean(PREF_CAN_USE_USAGESTATS, true).apply();
            return true;
        }

        prefs.edit().putBoolean(PREF_CAN_USE_USAGESTATS, false).apply();
        return false;
    }

    /**
     * An entry matches only when both BSSID and SSID equal the current connection's values. SSIDs
     * are compared without the quotes Android puts around them, as the app lock module stores them.
     */
    boolean isTrustedWifi(WifiInfo wifiInfo) {
        if (wifiInfo == null)
            return false;

        JSONArray trustedWifis = getTrustedWifis();
        if (trustedWifis == null)
            return false;
        try {
            // A malformed entry makes getString throw, which ends the scan and returns false
            // without checking later entries.
            for (int i = 0; i < trustedWifis.length(); i++) {
                JSONObject obj = trustedWifis.getJSONObject(i);
                String bssid = obj.getString("bssid");
                String ssid = obj.getString("ssid");
                if (bssid.equals(wifiInfo.getBSSID()) && AppLockApi.normalizeSsid(ssid).equals(AppLockApi.normalizeSsid(wifiInfo.getSSID())))
                    return true;
            }
        } catch (JSONException e) {
            BDUtils.logError("isWifiTrusted", e.getMessage() + "");
        }

        return false;
    }

    /**
     * Rebuilds the list without every entry whose BSSID and normalized SSID both match, and
     * returns the timestamp of the last one removed. It returns 0 for no match, a missing
     * timestamp, empty arguments, no stored list or a parse error. The filtered list is written
     * back even when nothing matched.
     */
    synchronized long removeTrustedWifi(String bssid, String ssid) {
        if (TextUtils.isEmpty(bssid) || TextUtils.isEmpty(ssid))
            return 0;

        long timestamp = 0;

        String wifiList = prefs.getString(PREF_TRUSTED_WIFIS, null);
        JSONArray trustedWifis = new JSONArray();
        if (wifiList == null)
            return 0;

        try {
            JSONArray wifiArray = new JSONArray(wifiList);
            int size = wifiArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = wifiArray.getJSONObject(i);
                String savedBssid = obj.getString("bssid");
                String savedSsid = obj.getString("ssid");
                if (savedBssid.equals(bssid) && AppLockApi.normalizeSsid(savedSsid).equals(AppLockApi.normalizeSsid(ssid))) {
                    timestamp = obj.optLong("timestamp");
                } else {
                    trustedWifis.put(obj);
                }
            }
        } catch (JSONException e) {
            return 0;
        }

        prefs.edit().putString(PREF_TRUSTED_WIFIS, trustedWifis.toString()).apply();

        return timestamp;
    }

    /**
     * Replaces the whole stored list for the source. For a source other than APPLOCK or DEVICE the
     * JSON is built and then dropped, since no key is chosen.
     */
    public synchronized void saveSnapPhotoItems(PhotoSource source, LinkedList<IntruderPhoto> items) {
        Gson gson = new Gson();
        String currentItemsJson = gson.toJson(items, PhotoManager.TYPE_TOKEN);

        String filePreferenceName = null;
        if (source.equals(PhotoSource.APPLOCK)) {
            filePreferenceName = PREF_SNAP_PHOTO_ITEMS_APPLOCK;
        } else if (source.equals(PhotoSource.DEVICE)) {
            filePreferenceName = PREF_SNAP_PHOTO_ITEMS_DEVICE;
        }

        if (filePreferenceName != null) {
            prefs.edit().putString(filePreferenceName, currentItemsJson).apply();
        }
    }

    /**
     * Appends without checking for an existing entry, so the same network can be stored more than
     * once. The SSID is stored without its quotes, as the app lock module (app.lock2) stores and
     * reads it. Nothing is saved when the SSID is empty or the BSSID is null. Without a location,
     * latitude and longitude are stored as empty strings. JSON errors are dropped silently.
     */
    synchronized void addTrustedWifi(WifiInfo wifiInfo, long currentTime, Location location) {
        if (wifiInfo == null)
            return;

        String wifiList = prefs.getString(PREF_TRUSTED_WIFIS, null);

        try {
            JSONArray trustedWifis = wifiList == null ? new JSONArray() : new JSONArray(wifiList);
            JSONObject obj = new JSONObject();
            String ssid = wifiInfo.getSSID();
            if (TextUtils.isEmpty(ssid))
                return;
            obj.put("ssid", AppLockApi.normalizeSsid(ssid));
            if (wifiInfo.getBSSID() == null)
                return;
            obj.put("bssid", wifiInfo.getBSSID());
            obj.put("timestamp", currentTime);
            String latitude = location == null ? "" : String.valueOf(location.getLatitude());
            String longitude = location == null ? "" : String.valueOf(location.getLongitude());
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);

            trustedWifis.put(obj);
            prefs.edit().putString(PREF_TRUSTED_WIFIS, trustedWifis.toString()).apply();
        } catch (JSONException e) {
        }
    }

    /**
     * Unlike addTrustedWifi, it stores the SSID unchanged, without normalizeSsid, and needs a
     * non-null location, whose coordinates go in as numbers. An empty ssid or bssid returns before
     * anything is written.
     */
    synchronized void addTrustedWifiByName(String ssid, String bssid, long currentTime, Location location) {
        String wifiList = prefs.getString(PREF_TRUSTED_WIFIS, null);

        try {
            JSONArray trustedWifis = wifiList == null ? new JSONArray() : new JSONArray(wifiList);
            JSONObject obj = new JSONObject();
            if (TextUtils.isEmpty(ssid))
                return;
            obj.put("ssid", ssid);
            if (TextUtils.isEmpty(bssid))
                return;
            obj.put("bssid", bssid);
            obj.put("timestamp", currentTime);
            obj.put("latitude", location.getLatitude());
            obj.put("longitude", location.getLongitude());

            trustedWifis.put(obj);
            prefs.edit().putString(PREF_TRUSTED_WIFIS, trustedWifis.toString()).apply();
        } catch (JSONException e) {
        }
    }

    /**
     * Tells "never set" apart from "set to false", which isSnapPhotoEnabledFor cannot, since it
     * reads both as false.
     */
    public boolean hasSnapPhotoSetting(PhotoSource source) {
        if (source.equals(PhotoSource.APPLOCK)) {
            return prefs.contains(PREF_SNAP_PHOTO_ENABLED);
        } else if (source.equals(PhotoSource.DEVICE)) {
            return prefs.contains(PREF_SNAP_PHOTO_ENABLED_DEVICE);
        }

        return false;
    }

    /**
     * Sets only the APPLOCK default, and only when no value is stored yet. The default follows
     * AppLockManager's canProtect at that moment; DEVICE is left unset.
     */
    synchronized void initSnapPhotoDefault() {
        if (!prefs.contains(PREF_SNAP_PHOTO_ENABLED)) {
            if (AppLockManager.getInstance().canProtect()) {
                setSnapPhotoEnabled(PhotoSource.APPLOCK, true);
            } else {
                setSnapPhotoEnabled(PhotoSource.APPLOCK, false);
            }
        }
    }

    /**
     * Unlike getInstance, it never creates the object, so it throws NotInitializedException until
     * getInstance has run and again after release.
     */
    public static AppLockSettings requireInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new NotInitializedException("AppLockSettingsManager wasn't initialized !!!");
        }
    }

    /**
     * Drops the legacy list key and, for each source, every photo with no file name or a
     * non-positive time. Only lists that changed are saved.
     */
    public synchronized void cleanupSnapPhotoItems(File dirToClean) {
        boolean cleanDir = false;
        if (prefs.contains(PREF_SNAP_PHOTO_ITEMS)) {
            prefs.edit().remove(PREF_SNAP_PHOTO_ITEMS).apply();
            cleanDir = true;
        }

        for (PhotoSource source : PhotoSource.values()) {
            boolean needsSave = false;
            LinkedList<IntruderPhoto> items = getSnapPhotoItems(source);
            if (items != null) {
                Iterator<IntruderPhoto> iter = items.iterator();
                while (iter.hasNext()) {
                    IntruderPhoto snapPhotoItem = iter.next();
                    if (snapPhotoItem.getFileName() == null || snapPhotoItem.getTime() <= 0) {
                        iter.remove();
                        needsSave = true;
                        cleanDir = true;
                    }
                }
            }

            if (needsSave) {
                saveSnapPhotoItems(source, items);
            }
        }

        // When anything was dropped, every entry that listFiles returns for dirToClean is deleted,
        // including files of photos still in the lists. A missing path or non-directory gives null
        // and is skipped.
        if (cleanDir && dirToClean != null) {
            File[] items = dirToClean.listFiles();
            if (items != null) {
                for (File item : items) {
                    item.delete();
                }
            }
        }
    }

    /**
     * Unregisters the receiver and drops the static reference, so the next getInstance builds and
     * registers a new instance. This object must not be used afterwards, since prefs is null.
     */
    public void release() {
        context.unregisterReceiver(profileReceiver);

        prefs = null;
        suggestedPrefs = null;
        profileReceiver = null;
        crashReporter = null;
        appLabels = null;
        instance = null;
    }

    void setLastToastTimestamp(long timestamp, UnlockSuspendType type) {
        switch (type) {
            case SU_UNTIL_SCREEN_LOCK:
                prefs.edit().putLong(PREF_LAST_TIMESTAMP_TOAST_UUSL_SHOWN, timestamp).apply();
                break;
            case SU_TRUST_CURRENT_WIFI:
                prefs.edit().putLong(PREF_LAST_TIMESTAMP_TOAST_TCW_SHOWN, timestamp).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Stored by name; getLockMode ignores it while the until-screen-lock state is anything but
     * UUSL_DISABLED.
     */
    synchronized void setLockMode(AppLockManager.LockMode mode) {
        prefs.edit().putString(PREF_LOCK_MODE, mode.name()).apply();
    }

    synchronized void setNewAppNotifications(boolean enable) {
        prefs.edit().putBoolean(PREF_NEWAPP_RCV_NOTIFICATIONS, enable).apply();
    }

    /**
     * Stores currentTime only when the stored time falls on a different calendar day, so the value
     * kept is the first stamp of each day. Example: stamps at 09:00 and 18:00 of one day leave
     * 09:00; a stamp the next day replaces it.
     */
    void updateSmartUnlockDialogTime(long currentTime) {
        if (!isSameDay(prefs.getLong(PREF_SMART_UNLOCK_DIALOG_TIME, 0), currentTime))
            prefs.edit().putLong(PREF_SMART_UNLOCK_DIALOG_TIME, currentTime).apply();
    }

    public synchronized void setSnapPhotoEnabled(PhotoSource source, boolean enabled) {
        if (source.equals(PhotoSource.APPLOCK)) {
            prefs.edit().putBoolean(PREF_SNAP_PHOTO_ENABLED, enabled).apply();
        } else if (source.equals(PhotoSource.DEVICE)) {
            prefs.edit().putBoolean(PREF_SNAP_PHOTO_ENABLED_DEVICE, enabled).apply();
        }
    }

    /**
     * Long.MIN_VALUE means no toast of that type was ever recorded.
     */
    long getLastToastTimestamp(UnlockSuspendType type) {
        long timestamp = Long.MIN_VALUE;
        switch (type) {
            case SU_UNTIL_SCREEN_LOCK:
                timestamp = prefs.getLong(PREF_LAST_TIMESTAMP_TOAST_UUSL_SHOWN, Long.MIN_VALUE);
                break;
            case SU_TRUST_CURRENT_WIFI:
                timestamp = prefs.getLong(PREF_LAST_TIMESTAMP_TOAST_TCW_SHOWN, Long.MIN_VALUE);
                break;
            default:
                break;
        }
        return timestamp;
    }

    /**
     * Both writes happen under one lock, so no synchronized reader sees one source changed and the
     * other not.
     */
    public synchronized void setSnapPhotoEnabledForAll(boolean enabled) {
        setSnapPhotoEnabled(PhotoSource.APPLOCK, enabled);
        setSnapPhotoEnabled(PhotoSource.DEVICE, enabled);
    }

    public synchronized void setSnapPhotoFocusEvent(boolean enabled) {
        prefs.edit().putBoolean(PREF_SNAP_PHOTO_FOCUS_EVENT, enabled).apply();
    }

    /**
     * The stored until-screen-lock name must be a valid constant, since valueOf throws
     * IllegalArgumentException otherwise. Without a stored lock mode it reports EVERYTIME.
     */
    synchronized String getLockMode() {
        UntilScreenLockState uuslState = UntilScreenLockState.valueOf(getUnlockUntilScreenLockState());
        if (uuslState != UntilScreenLockState.UUSL_DISABLED)
            return AppLockManager.LockMode.UNTIL_SCREEN_LOCK.name();

        return prefs.getString(PREF_LOCK_MODE, AppLockManager.LockMode.EVERYTIME.name());
    }

    public synchronized void setSnapPhotoNewEvent(boolean enabled) {
        prefs.edit().putBoolean(PREF_SNAP_PHOTO_NEW_EVENT, enabled).apply();
    }

    public synchronized void setSnapPhotoUploadCentral(boolean enabled) {
        prefs.edit().putBoolean(PREF_SNAP_PHOTO_UPLOAD_CENTRAL, enabled).apply();
    }

    /**
     * Replaces the suggested set with the non-empty strings of the JSON array. A null argument
     * keeps the old set, while an unparsable string still clears it and leaves it empty. The clear
     * is applied on its own before the names are added through the same editor.
     */
    void saveSuggestedKeys(String appsXmlList) {
        if (appsXmlList == null) {
            return;
        }

        SharedPreferences.Editor editor = suggestedPrefs.edit();
        editor.clear().apply();

        try {
            JSONArray jsonArray = new JSONArray(appsXmlList);
            for (int i = 0; i < jsonArray.length(); i++) {
                String packageName = jsonArray.optString(i);
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                editor.putBoolean(packageName, true);
            }
        } catch (JSONException e) {
            BDUtils.logError(getClass().getSimpleName(), Log.getStackTraceString(e));
        }

        editor.apply();
    }

    /**
     * Reads as false when never set, for both sources, and for any other source.
     */
    public synchronized boolean isSnapPhotoEnabledFor(PhotoSource source) {
        if (source.equals(PhotoSource.APPLOCK)) {
            return prefs.getBoolean(PREF_SNAP_PHOTO_ENABLED, false);
        } else if (source.equals(PhotoSource.DEVICE)) {
            return prefs.getBoolean(PREF_SNAP_PHOTO_ENABLED_DEVICE, false);
        }

        return false;
    }

    /**
     * Never returns null: missing, empty or unknown-source data yields a new empty list. Changes
     * to the returned list persist only through saveSnapPhotoItems.
     */
    public synchronized LinkedList<IntruderPhoto> getSnapPhotoItems(PhotoSource source) {
        String fileList = null;
        if (source.equals(PhotoSource.APPLOCK)) {
            fileList = prefs.getString(PREF_SNAP_PHOTO_ITEMS_APPLOCK, "");
        } else if (source.equals(PhotoSource.DEVICE)) {
            fileList = prefs.getString(PREF_SNAP_PHOTO_ITEMS_DEVICE, "");
        }

        Gson gson = new Gson();
        LinkedList<IntruderPhoto> items = gson.fromJson(fileList, PhotoManager.TYPE_TOKEN);
        if (items == null) {
            items = new LinkedList<>();
        }

        return items;
    }

    /**
     * Writes only UUSL_ENABLED or UUSL_DISABLED, overwriting any other state set through
     * setUnlockUntilScreenLockState.
     */
    void setUnlockUntilScreenLockEnabled(boolean enabled) {
        prefs.edit().putString(PREF_UNLOCK_UNTIL_SCREEN_LOCK_STATE, (enabled ? UntilScreenLockState.UUSL_ENABLED : UntilScreenLockState.UUSL_DISABLED).name()).apply();
    }

    /**
     * Runs the migration first so a legacy boolean is honoured. Only TCW_DISABLED reads as
     * disabled, and an unknown stored name makes valueOf throw.
     */
    boolean isSmartWifiEnabled() {
        migrateSmartWifiPref();

        SmartWifiStatus currentStatus = SmartWifiStatus.valueOf(prefs.getString(PREF_SMART_WIFI_STATUS, SmartWifiStatus.TCW_ENABLED.name()));
        switch (currentStatus) {
            case TCW_ENABLED_TOAST_SHOWN:
            case TCW_ENABLED_TOAST_NOT_SHOWN:
            case TCW_ENABLED_TOAST_NOT_SHOWN_FROM_DIALOG:
            case TCW_ENABLED:
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Read by isUnlockTimeoutActive, which resets it to 0 once the window has passed.
     */
    public long getUnlockTimeoutLastCheck() {
        return prefs.getLong(PREF_UNLOCK_TIMEOUT_LAST_CHECK, 0);
    }

    public int getAppLockFailedAttempts() {
        return prefs.getInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, 0);
    }

    public int getSpmFailedAttempts() {
        return prefs.getInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, 0);
    }

    public String getUnlockUntilScreenLockState() {
        return prefs.getString(PREF_UNLOCK_UNTIL_SCREEN_LOCK_STATE, UntilScreenLockState.UUSL_DISABLED.name());
    }

    public boolean isUnsupportedBrowserNotifDisabled() {
        return prefs.getBoolean(PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED, false);
    }

    /**
     * Defaults to true when never set, as do isNewAppNotifications and isSnapPhotoUploadCentral.
     */
    boolean isUseFingerprint() {
        return prefs.getBoolean(PREF_USE_FINGERPRINT, true);
    }

    public boolean isUseRandomKeys() {
        return prefs.getBoolean(PREF_USE_RANDOM_KEYS, false);
    }

    /**
     * Counted toward the threshold of 5 in canAttemptUnlock, which resets it to 0 when it grants
     * an attempt.
     */
    public void incrementAppLockFailedAttempts() {
        int currentAppLockFailedAttempts = prefs.getInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, 0);
        prefs.edit().putInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, ++currentAppLockFailedAttempts).apply();
    }

    /**
     * Ends the state in which canAttemptUnlock grants every call once its count reaches 2.
     */
    public void resetUnlockTimeoutCount() {
        prefs.edit().putInt(PREF_UNLOCK_TIMEOUT_CT, 0).apply();
    }

    public void resetAppLockFailedAttempts() {
        prefs.edit().putInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, 0).apply();
    }

    public void resetSpmFailedAttempts() {
        prefs.edit().putInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, 0).apply();
    }

    void setPendingJson(JSONObject pendingJson) {
        this.pendingJson = pendingJson;
    }

    void setPendingValue(String pendingValue) {
        this.pendingValue = pendingValue;
    }

    void setBiometricsEnabledBefore(boolean enabledBefore) {
        prefs.edit().putBoolean(PREF_BIOMETRICS_ENABLED_BEFORE, enabledBefore).apply();
    }

    void setBiometricsLockoutError(boolean enabled) {
        prefs.edit().putBoolean(PREF_BIOMETRICS_LOCKOUT_ERROR, enabled).apply();
    }

    void setBiometricsLockoutErrorTimestamp(long biometricsLockoutErrorTimestamp) {
        prefs.edit().putLong(PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP, biometricsLockoutErrorTimestamp).apply();
    }

    /**
     * Clears only the main file, which also wipes the trusted Wi-Fi list, the photo lists and the
     * per-SSID counters. The suggested-apps file and the in-memory fields stay.
     */
    void clearPreferences() {
        prefs.edit().clear().apply();
    }

    void setBiometricsLockoutPermanentError(boolean enabled) {
        prefs.edit().putBoolean(PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR, enabled).apply();
    }

    public void setLastProtectedPack(String pack) {
        prefs.edit().putString(PREF_LAST_PROTECTED_PACK, pack).apply();
    }

    public JSONObject getPendingJson() {
        return pendingJson;
    }

    public void setLastUnlockedPack(String pack) {
        prefs.edit().putString(PREF_LAST_UNLOCKED_PACK, pack).apply();
    }

    public String getPendingValue() {
        return pendingValue;
    }

    boolean isBiometricsLockoutError() {
        return prefs.getBoolean(PREF_BIOMETRICS_LOCKOUT_ERROR, false);
    }

    long getBiometricsLockoutErrorTimestamp() {
        return prefs.getLong(PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP, 0);
    }

    /**
     * appLabels and crashReporter are injected and not persisted; release sets both to null.
     */
    public void setAppLabels(AppLabels appLabels) {
        this.appLabels = appLabels;
    }

    boolean isBiometricsLockoutPermanentError() {
        return prefs.getBoolean(PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR, false);
    }

    public void setCrashReporter(ICrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }

    public String getLastProtectedPack() {
        return prefs.getString(PREF_LAST_PROTECTED_PACK, null);
    }

    public String getLastUnlockedPack() {
        return prefs.getString(PREF_LAST_UNLOCKED_PACK, null);
    }

    synchronized boolean isNewAppNotifications() {
        return prefs.getBoolean(PREF_NEWAPP_RCV_NOTIFICATIONS, true);
    }

    public AppLabels getAppLabels() {
        return appLabels;
    }

    /**
     * Stores any status by name, including the values that setSmartWifiEnabled would replace.
     */
    void setSmartWifiStatus(SmartWifiStatus smartWifiStatus) {
        prefs.edit().putString(PREF_SMART_WIFI_STATUS, smartWifiStatus.name()).apply();
    }

    long getSmartUnlockDialogTime() {
        return prefs.getLong(PREF_SMART_UNLOCK_DIALOG_TIME, 0L);
    }

    /**
     * Maps the flag onto TCW_ENABLED or TCW_DISABLED only, replacing any other stored status.
     */
    void setSmartWifiEnabled(boolean enabled) {
        prefs.edit().putString(PREF_SMART_WIFI_STATUS, (enabled ? SmartWifiStatus.TCW_ENABLED : SmartWifiStatus.TCW_DISABLED).name()).apply();
    }

    public ICrashReporter getCrashReporter() {
        return crashReporter;
    }

    /**
     * Pass a SystemClock.elapsedRealtime() value, or 0 to clear it, since isUnlockTimeoutActive
     * measures against that clock.
     */
    public void setUnlockTimeoutLastCheck(long ts) {
        prefs.edit().putLong(PREF_UNLOCK_TIMEOUT_LAST_CHECK, ts).apply();
    }

    public synchronized boolean isSnapPhotoFocusEvent() {
        return prefs.getBoolean(PREF_SNAP_PHOTO_FOCUS_EVENT, false);
    }

    /**
     * Unlike setUnlockUntilScreenLockEnabled, this stores any state, and every state other than
     * UUSL_DISABLED switches getLockMode to UNTIL_SCREEN_LOCK.
     */
    public void setUnlockUntilScreenLockState(UntilScreenLockState state) {
        prefs.edit().putString(PREF_UNLOCK_UNTIL_SCREEN_LOCK_STATE, state.name()).apply();
    }

    public synchronized boolean isSnapPhotoNewEvent() {
        return prefs.getBoolean(PREF_SNAP_PHOTO_NEW_EVENT, false);
    }

    public void setUnsupportedBrowserNotifDisabled(boolean disabled) {
        prefs.edit().putBoolean(PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED, disabled).apply();
    }

    public synchronized boolean isSnapPhotoUploadCentral() {
        return prefs.getBoolean(PREF_SNAP_PHOTO_UPLOAD_CENTRAL, true);
    }

    void setUseFingerprint(boolean enabled) {
        prefs.edit().putBoolean(PREF_USE_FINGERPRINT, enabled).apply();
    }

    public void setUseRandomKeys(boolean enabled) {
        prefs.edit().putBoolean(PREF_USE_RANDOM_KEYS, enabled).apply();
    }
}
