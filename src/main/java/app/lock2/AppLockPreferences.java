/*
 * Keeps the app-lock state in one private SharedPreferences file behind a lazily created
 * singleton: failed-unlock counters, unlock-timeout bookkeeping, lock mode, biometrics lockout
 * flags, last protected and unlocked packages, smart-unlock switches, and trusted Wi-Fi networks
 * and Bluetooth devices stored as JSON array strings. getInstance builds the object only once
 * EvroVioProvider supplies a Context. Construction registers a receiver for screen, user and time
 * broadcasts, drops the cached usage-stats answer and rewrites stored SSIDs through
 * AppLockApi.normalizeSsid. Trusted-list changes load and parse the stored string, build or edit
 * an array, then write the whole string back with apply(). release undoes construction and wipes
 * the file, so the next getInstance call builds a new object when a Context is available.
 */
package app.lock2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.commands.AppLockError;
import com.lantavia.applock.sdk.commands.BluetoothDevice;
import com.lantavia.applock.sdk.commands.LockMode;
import com.lantavia.applock.sdk.commands.TrustedWifi;
import com.lantavia.applock.sdk.internal.UserProfilesReceiver;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;

import kotlin.Pair;
import kotlin.Triple;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import time.Clock;
import app.trust.TrustedWifiUtils;

public class AppLockPreferences {

    /**
     * Every key below lives in this one file, which is why clearPreferences wipes the trusted
     * lists, counters and flags together.
     */
    private static final String PREF_FILE = "BDAntitheftSDK_PREFERENCES";
    /**
     * The key strings are the names values are saved under, so renaming one leaves values saved
     * under the old name unreachable.
     */
    private static final String PREF_UNLOCK_UNLOCKED_PACK = "last-unlocked-pack";
    private static final String PREF_LOCK_MODE = "lock-mode";
    private static final String PREF_UNLOCK_PROTECTED_PACK = "last-protected-pack";
    private static final String PREF_UNLOCK_SPM_FAILED_ATTEMPTS = "PREF_UNLOCK_SPM_FAILED_ATTEMPTS";
    private static final String PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS = "PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS";
    private static final String PREF_UNLOCK_TIMEOUT_CT = "PREF_UNLOCK_TIMEOUT_CT";
    private static final String PREF_UNLOCK_TIMEOUT_LAST_CHECK = "PREF_UNLOCK_TIMEOUT_LAST_CHECK";
    private static final String PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED = "PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED";
    private static final String PREF_SMART_BLUETOOTH_STATUS = "PREF_SMART_BLUETOOTH_STATUS";
    private static final String PREF_SMART_WIFI = "PREF_SMART_WIFI";
    private static final String PREF_SMART_WIFI_STATUS = "PREF_SMART_WIFI_STATUS";
    private static final String PREF_TRUSTED_WIFIS = "PREF_TRUSTED_WIFIS";
    private static final String PREF_TRUSTED_BLUETOOTH_DEVICES = "PREF_TRUSTED_BLUETOOTH_DEVICES";
    private static final String PREF_SMART_UNLOCK_DIALOG_TIME = "PREF_SMART_UNLOCK_DIALOG_TIME";
    private static final String PREF_BIOMETRICS_LOCKOUT_ERROR = "PREF_BIOMETRICS_LOCKOUT_ERROR";
    private static final String PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP = "PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP";
    private static final String PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR = "PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR";
    private static final String PREF_USE_FINGERPRINT = "PREF_USE_FINGERPRINT";
    private static final String PREF_USE_RANDOM_KEYS = "PREF_USE_RANDOM_KEYS";
    private static final String PREF_CAN_USE_USAGESTATS = "PREF_CAN_USE_USAGESTATS";
    /**
     * This 30,000 ms window is what isUnlockTimeoutActive measures against the stored
     * elapsed-realtime value.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * The constructor overwrites this static with the real package name of the Context it is
     * given.
     */
    public static String packageName = "com.lantavia.security";
    @SuppressLint("StaticFieldLeak")
    protected static volatile AppLockPreferences instance = null; // NOSONAR
    /**
     * These name the fields of each trusted Wi-Fi JSON object; latitude and longitude are
     * optional, while ssid, bssid and timestamp are read as required.
     */
    private final String ssidKey = "ssid";
    private final String bssidKey = "bssid";
    private final String latitudeKey = "latitude";
    private final String longitudeKey = "longitude";
    private final String timestampKey = "timestamp";
    /**
     * release sets this to null, so a released object must not be used again; callers must go back
     * through getInstance.
     */
    private SharedPreferences prefs;

    private UserProfilesReceiver userProfilesReceiver;
    private Context context;

    private AppLockPreferences(Context context) {
        this.context = context;
        packageName = this.context.getPackageName();
        prefs = this.context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        IntentFilter intentFilter = createReceiverFilter();
        userProfilesReceiver = new UserProfilesReceiver();
        context.registerReceiver(
                userProfilesReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
        );
        // The cached usage-stats answer is dropped so canUseUsageStats resolves it again once for
        // each new instance.
        prefs.edit().remove(PREF_CAN_USE_USAGESTATS).apply();
        // Runs last because it needs prefs, which is assigned above.
        hashTrustedWifiSsids();
    }

    /**
     * The null check is repeated under the class lock so that concurrent first callers create only
     * one object. If the provider has no Context yet, instance stays null and getInstance returns
     * null.
     */
    private static synchronized void initInstance() {
        Context context = EvroVioProvider.INSTANCE.getContext();
        if (instance == null && context != null) {
            instance = new AppLockPreferences(context);
        }
    }

    /**
     * Edits each parsed entry in place and saves the whole array. If an entry lacks an ssid, the
     * loop stops there. Earlier entries keep their normalized value, and later ones are still
     * saved unchanged, because the write happens after the catch.
     */
    private synchronized void hashTrustedWifiSsids() {
        JSONArray network = loadTrustedWifis();
        try {
            for (int i = 0; i < network.length(); i++) {
                JSONObject obj = network.getJSONObject(i);
                String ssid = obj.getString(ssidKey);
                obj.put(ssidKey, AppLockApi.normalizeSsid(ssid));
            }
        } catch (JSONException ignored) { // NOSONAR
        }
        prefs.edit().putString(PREF_TRUSTED_WIFIS, network.toString()).apply();
    }

    /**
     * Converts the old boolean key into the status string and then removes it; a missing boolean
     * counts as enabled. A stored status other than the two enum names is removed, so
     * isSmartWifiEnabled falls back to TCW_ENABLED instead of failing in valueOf. For example, a
     * stored "foo" is removed and the result is enabled.
     */
    private void migrateSmartWifiPrefs() {
        if (prefs.contains(PREF_SMART_WIFI)) {
            setSmartWifiEnabled(prefs.getBoolean(PREF_SMART_WIFI, true));
            prefs.edit().remove(PREF_SMART_WIFI).apply();
        }
        if (prefs.contains(PREF_SMART_WIFI_STATUS)) {
            String wifiStatus = prefs.getString(PREF_SMART_WIFI_STATUS, TrustedWifiStatus.TCW_ENABLED.name());
            if (!wifiStatus.equals(TrustedWifiStatus.TCW_ENABLED.name())
                    && !wifiStatus.equals(TrustedWifiStatus.TCW_DISABLED.name())) {
                prefs.edit().remove(PREF_SMART_WIFI_STATUS).apply();
            }
        }
    }

    /**
     * Can return null when no Context is available yet, so callers must be ready for that.
     */
    public static AppLockPreferences getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * Registers six actions: screen off and on, user present, time changed, and user background
     * and foreground.
     */
    private static IntentFilter createReceiverFilter() {
        IntentFilter res = new IntentFilter();
        res.addAction(Intent.ACTION_SCREEN_OFF);
        res.addAction(Intent.ACTION_SCREEN_ON);
        res.addAction(Intent.ACTION_USER_PRESENT);
        res.addAction(Intent.ACTION_TIME_CHANGED);
        res.addAction(Intent.ACTION_USER_BACKGROUND);
        res.addAction(Intent.ACTION_USER_FOREGROUND);
        return res;
    }

    /**
     * Scans every entry, and an entry matching both SSID and BSSID with both coordinates present
     * sets the result, so a later match overrides an earlier one. With no match, or no stored
     * coordinates, the Location keeps its defaults and has an empty provider name.
     */
    private Location getTrustedWifiLocation(@NonNull String ssid, @NonNull String bssid) {
        JSONArray network = loadTrustedWifis();
        Location res = new Location("");
        try {
            for (int i = 0; i < network.length(); i++) {
                JSONObject obj = network.getJSONObject(i);
                String savedBssid = obj.getString(bssidKey);
                String savedSsid = obj.getString(ssidKey);
                if (savedBssid.equals(bssid) && savedSsid.equals(ssid)) {
                    Pair<Double, Double> location = readLocation(obj);
                    if (location.getFirst() != null && location.getSecond() != null) {
                        res.setLatitude(location.getFirst());
                        res.setLongitude(location.getSecond());
                    }
                }
            }
        } catch (JSONException e1) {
            BDUtils.logDebugDebug(
                    this.getClass().getSimpleName(),
                    Log.getStackTraceString(e1)
            );
        }
        return res;
    }

    /**
     * getDouble throws when a key is missing or not numeric. The pair can therefore be (null,
     * null), (lat, null) if only the longitude fails, or both values, and callers check both
     * before use.
     */
    private Pair<Double, Double> readLocation(JSONObject obj) {

        Double latitude = null;
        Double longitude = null;

        // a missing latitude also leaves the longitude null
        try {
            latitude = obj.getDouble(latitudeKey);
            longitude = obj.getDouble(longitudeKey);
        } catch (JSONException ignored) { // NOSONAR
        }
        return new Pair<>(latitude, longitude);
    }

    /**
     * A missing key and an unparsable string both give an empty array; the parse failure is also
     * logged. Each call parses a fresh array, so callers can change it before writing it back.
     */
    private synchronized JSONArray loadTrustedBluetoothDevices() {
        JSONArray res;
        String btDevices = prefs.getString(PREF_TRUSTED_BLUETOOTH_DEVICES, null);
        if (btDevices == null) {
            return new JSONArray();
        }
        try {
            res = new JSONArray(btDevices);
        } catch (JSONException e) {
            BDUtils.logDebugError(
                    this.getClass().getSimpleName(),
                    Log.getStackTraceString(e)
            );
            return new JSONArray();
        }
        return res;
    }

    private synchronized JSONArray loadTrustedWifis() {
        JSONArray res;
        String storedWifis = prefs.getString(PREF_TRUSTED_WIFIS, null);
        if (storedWifis == null) {
            return new JSONArray();
        }
        try {
            res = new JSONArray(storedWifis);
        } catch (JSONException e) {
            BDUtils.logDebugError(
                    this.getClass().getSimpleName(),
                    Log.getStackTraceString(e)
            );
            return new JSONArray();
        }
        return res;
    }

    boolean isFingerprintEnabled() {
        // Fingerprint use counts as on until it is explicitly saved as false.
        return prefs.getBoolean(PREF_USE_FINGERPRINT, true);
    }

    public boolean isRandomKeysEnabled() {
        return prefs.getBoolean(PREF_USE_RANDOM_KEYS, false);
    }

    @SuppressWarnings("SameParameterValue")
    public void incrementAppLockFailedAttempts() {
        // Starts from 0 when no count has been saved; resetAppLockFailedAttempts and
        // shouldApplyUnlockTimeout set it back to 0.
        int attemps = prefs.getInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, 0);
        prefs.edit().putInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, attemps + 1).apply();
    }

    public void incrementSpmFailedAttempts() {
        int attemps = prefs.getInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, 0);
        prefs.edit().putInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, attemps + 1).apply();
    }

    /**
     * Compares year and day-of-year in the default time zone, so 23:59 and 00:01 on the next day
     * are different days. A stored 0 is the epoch and never matches a current time.
     */
    boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(new Date(t1));
        c2.setTime(new Date(t2));

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Both stored and current values come from SystemClock.elapsedRealtime, which counts from boot
     * and ignores wall-clock changes.
     */
    public boolean isUnlockTimeoutActive() {

        long lastUnlockTime = getUnlockTimeoutLastCheck();
        long now = SystemClock.elapsedRealtime();

        // Example: last check 100,000 and now 110,000 give delta 20,000, which is active. Now
        // 140,000 gives -10,000, which is expired. After a reboot, now 5,000 gives 125,000, which
        // is above the window and is treated as a reset.
        long delta = lastUnlockTime + DEFAULT_TIMEOUT_MILLIS - now;

        // boot time(now) = 0 when reboot
        // if the delta value is farther that the default timeout should be
        // consider restart and reset

        if (delta > 0 && delta <= DEFAULT_TIMEOUT_MILLIS) {
            return true;
        }

        // Any inactive result clears the stored check, so a stale value cannot come back into
        // range later.
        setUnlockTimeoutLastCheck(0);

        return false;
    }

    /**
     * The answer is computed once per instance: whether any activity handles the usage-access
     * settings screen. It is then cached, until the constructor removes it again.
     */
    boolean canUseUsageStats() {
        if (prefs.contains(PREF_CAN_USE_USAGESTATS)) {
            return prefs.getBoolean(PREF_CAN_USE_USAGESTATS, false);
        }
        final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        final boolean canUseUsageStats = intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
        prefs.edit().putBoolean(PREF_CAN_USE_USAGESTATS, canUseUsageStats).apply();
        return canUseUsageStats;
    }

    /**
     * Uses exact equals on both SSID and BSSID, so the caller's strings must be in the same form
     * as the stored ones. Because getTrustedWifis returns an empty list on any parse error, one
     * malformed entry makes every network untrusted here.
     */
    boolean isTrustedWifi(@Nullable String ssid, @Nullable String bssid) {
        if (ssid == null || bssid == null) {
            return false;
        }
        for (TrustedWifi wifi : getTrustedWifis()) {
            if (wifi.getSsid() != null && wifi.getBssid() != null) {
                if (wifi.getSsid().equals(ssid) && wifi.getBssid().equals(bssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every entry whose "mac" differs, so all entries with that MAC are removed. On a parse
     * error it returns before writing, and the stored list stays as it was.
     */
    synchronized void removeTrustedBluetoothDevice(BluetoothDevice btDevice) {
        JSONArray devices = loadTrustedBluetoothDevices();
        JSONArray resultDevices = new JSONArray();

        try {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject obj = devices.getJSONObject(i);
                String mac = obj.getString("mac");
                if (!mac.equals(btDevice.getMacAddress())) {
                    resultDevices.put(obj);
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(PREF_TRUSTED_BLUETOOTH_DEVICES, resultDevices.toString()).apply();
    }

    synchronized void removeTrustedWifi(@NonNull String wifiSsid, @NonNull String wifiBssid) {

        // An empty SSID or BSSID is logged and ignored, and nothing is written.
        if (TextUtils.isEmpty(wifiSsid) || TextUtils.isEmpty(wifiBssid)) {
            BDUtils.logDebugDebug(this.getClass().getSimpleName(), "removeTrustedWifi: bssid or ssid is empty");
            return;
        }

        JSONArray resultNetwork = new JSONArray();
        Location location = getTrustedWifiLocation(wifiBssid, wifiSsid);
        JSONArray network = loadTrustedWifis();

        try {
            for (int i = 0; i < network.length(); i++) {
                JSONObject obj = network.getJSONObject(i);
                // TrustedWifiUtils decides whether an entry matches, using the SSID, the BSSID and
                // the location as well as the stored object; non-matching entries are kept.
                if (!TrustedWifiUtils.INSTANCE.matchesTrustedWifi(wifiSsid, wifiBssid, location, obj)) {
                    resultNetwork.put(obj);
                }
            }
        } catch (JSONException e1) {
            BDUtils.logDebugDebug(
                    this.getClass().getSimpleName(),
                    Log.getStackTraceString(e1)
            );
        }
        prefs.edit().putString(PREF_TRUSTED_WIFIS, resultNetwork.toString()).apply();
    }

    public void resetUnlockTimeoutCount() {
        prefs.edit().putInt(PREF_UNLOCK_TIMEOUT_CT, 0).apply();
    }

    public void resetAppLockFailedAttempts() {
        prefs.edit().putInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, 0).apply();
    }

    public void resetSpmFailedAttempts() {
        prefs.edit().putInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, 0).apply();
    }

    void setBiometricsLockoutError(boolean error) {
        prefs.edit().putBoolean(PREF_BIOMETRICS_LOCKOUT_ERROR, error).apply();
    }

    void setBiometricsLockoutErrorTimestamp(long timestamp) {
        prefs.edit().putLong(PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP, timestamp).apply();
    }

    void setBiometricsLockoutPermanentError(boolean error) {
        prefs.edit().putBoolean(PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR, error).apply();
    }

    public void setLastProtectedPackage(String pack) {
        prefs.edit().putString(PREF_UNLOCK_PROTECTED_PACK, pack).apply();
    }

    public void setLastUnlockedPackage(String pack) {
        prefs.edit().putString(PREF_UNLOCK_UNLOCKED_PACK, pack).apply();
    }

    /**
     * Saves the enum name; getLockMode returns that string and not the enum.
     */
    synchronized void setLockMode(LockMode mode) {
        prefs.edit().putString(PREF_LOCK_MODE, mode.name()).apply();
    }

    /**
     * Writes only when the stored time falls on another calendar day, so the value kept is the
     * first time recorded each day. For example, with 09:00 already stored today, 18:00 today
     * leaves it unchanged.
     */
    void updateSmartUnlockDialogTime(long time) {
        if (!isSameDay(prefs.getLong(PREF_SMART_UNLOCK_DIALOG_TIME, 0), time)) {
            prefs.edit().putLong(PREF_SMART_UNLOCK_DIALOG_TIME, time).apply();
        }
    }

    void setSmartBluetoothEnabled(boolean enabled) {
        prefs.edit().putBoolean(PREF_SMART_BLUETOOTH_STATUS, enabled).apply();
    }

    void setSmartWifiEnabled(boolean enabled) {
        TrustedWifiStatus status = enabled ? TrustedWifiStatus.TCW_ENABLED : TrustedWifiStatus.TCW_DISABLED;
        prefs.edit().putString(PREF_SMART_WIFI_STATUS, status.name()).apply();
    }

    /**
     * The value must come from SystemClock.elapsedRealtime, because isUnlockTimeoutActive compares
     * it with that clock.
     */
    public void setUnlockTimeoutLastCheck(long currentBootTime) {
        prefs.edit().putLong(PREF_UNLOCK_TIMEOUT_LAST_CHECK, currentBootTime).apply();
    }

    void setUseFingerprint(boolean useFingerprint) {
        prefs.edit().putBoolean(PREF_USE_FINGERPRINT, useFingerprint).apply();
    }

    public void setUseRandomKeys(boolean useRandomKeys) {
        prefs.edit().putBoolean(PREF_USE_RANDOM_KEYS, useRandomKeys).apply();
    }

    /**
     * Appends without checking for duplicates, so the same MAC can be stored twice. If building
     * the JSON fails, nothing is written.
     */
    synchronized void addTrustedBluetoothDevice(BluetoothDevice btDevice) {
        JSONArray devices = loadTrustedBluetoothDevices();
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", btDevice.getName());
            obj.put("mac", btDevice.getMacAddress());
            devices.put(obj);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(PREF_TRUSTED_BLUETOOTH_DEVICES, devices.toString()).apply();
    }

    /**
     * Triggers at 5 or more failed attempts, or once 2 cycles have been counted. Example: cycles 0
     * and 5 failures give true, with attempts reset to 0 and cycles set to 1. The next 5 failures
     * give cycles 2. After that every call returns true and counts up until
     * resetUnlockTimeoutCount.
     */
    public boolean shouldApplyUnlockTimeout() {
        int cycles = prefs.getInt(PREF_UNLOCK_TIMEOUT_CT, 0);
        if (getAppLockFailedAttempts() >= 5 || cycles >= 2) {
            resetAppLockFailedAttempts();
            prefs.edit().putInt(PREF_UNLOCK_TIMEOUT_CT, cycles + 1).apply();
            return true;
        }
        return false;
    }

    /**
     * An empty SSID or BSSID returns before anything is written. The SSID is saved as given,
     * because normalizeSsid runs only during construction.
     */
    synchronized void addTrustedWifi(String ssid, String bssid, long timestamp) {

        JSONArray network = loadTrustedWifis();

        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(ssid)) {
                obj.put(ssidKey, ssid);
            } else {
                return;
            }

            if (!TextUtils.isEmpty(bssid)) {
                obj.put(bssidKey, bssid);
            } else {
                return;
            }

            // Stored entries are matched by BSSID alone, whatever their SSID, when making room for
            // the new entry.
            for (int i = 0; i < network.length(); i++) {
                JSONObject saved = network.getJSONObject(i);
                String savedBSSID = saved.getString(bssidKey);
                if (savedBSSID.equals(bssid)) {
                    network.remove(i);
                }
            }

            // The timestamp is required later, because getTrustedWifis reads it with getLong.
            obj.put(timestampKey, timestamp);

            BDUtils.logDebugDebug(
                    this.getClass().getSimpleName(),
                    "addTrustedWifiInfo: " + obj
            );

            network.put(obj);

        } catch (JSONException e1) {
            return;
        }
        prefs.edit().putString(PREF_TRUSTED_WIFIS, network.toString()).apply();
    }

    /**
     * The first element of the network info is used directly as a preference key, so each network
     * gets its own failure counter in the same file. Each counted failure also records today's
     * dialog time.
     */
    public void recordSmartUnlockFailure() {
        Triple<String, String, EvroVioResponseError<AppLockError.SmartUnlockError>> wifiInfo =
                AppLockApi.getWifiNetworkInfo();

        if (wifiInfo.getThird() == null) {
            // only results carrying an error are counted
            return;
        }

        String key = wifiInfo.getFirst();
        int currentFailures = prefs.getInt(key, 0);
        prefs.edit().putInt(key, currentFailures + 1).apply();
        updateSmartUnlockDialogTime(Clock.now());
    }

    void clearPreferences() {
        // Removes every key in the file, including both trusted lists and the timeout and attempt
        // counters.
        prefs.edit().clear().apply();
    }

    /**
     * Empty names or a null location are logged and ignored. Otherwise every entry is copied over,
     * and the ones matching both SSID and BSSID gain or replace their latitude and longitude.
     */
    synchronized void updateTrustedWifiLocation(@NonNull String wifiSsid, @NonNull String wifiBssid, @Nullable Location location) {
        if (TextUtils.isEmpty(wifiSsid) || TextUtils.isEmpty(wifiBssid)) {
            BDUtils.logDebugDebug(this.getClass().getSimpleName(), "removeTrustedWifi: bssid or ssid is empty");
            return;
        }
        if (location == null) {
            BDUtils.logDebugDebug(this.getClass().getSimpleName(), "removeTrustedWifi: location is null");
            return;
        }

        JSONArray newNetworks = new JSONArray();

        JSONArray network = loadTrustedWifis();
        try {
            for (int i = 0; i < network.length(); i++) {
                JSONObject obj = network.getJSONObject(i);
                String savedBssid = obj.getString(bssidKey);
                String savedSsid = obj.getString(ssidKey);
                if (savedBssid.equals(wifiBssid) && savedSsid.equals(wifiSsid)) {
                    obj.put(latitudeKey, location.getLatitude());
                    obj.put(longitudeKey, location.getLongitude());
                }
                newNetworks.put(obj);
            }
        } catch (JSONException e1) {
            BDUtils.logDebugDebug(
                    this.getClass().getSimpleName(),
                    Log.getStackTraceString(e1)
            );
        }
        prefs.edit().putString(PREF_TRUSTED_WIFIS, newNetworks.toString()).apply();
    }

    /**
     * The receiver is unregistered while its reference is still set. All stored values are then
     * cleared, and the static instance is dropped so that getInstance builds a new one.
     */
    public void release() {
        context.unregisterReceiver(userProfilesReceiver);
        clearPreferences();
        prefs = null;
        userProfilesReceiver = null;
        instance = null;
    }

    boolean isBiometricsLockoutError() {
        return prefs.getBoolean(PREF_BIOMETRICS_LOCKOUT_ERROR, false);
    }

    long getBiometricsLockoutErrorTimestamp() {
        return prefs.getLong(PREF_BIOMETRICS_LOCKOUT_ERROR_TIMESTAMP, 0);
    }

    boolean isBiometricsLockoutPermanentError() {
        return prefs.getBoolean(PREF_BIOMETRICS_LOCKOUT_PERMANENT_ERROR, false);
    }

    public String getLastProtectedPackage() {
        return prefs.getString(PREF_UNLOCK_PROTECTED_PACK, null);
    }

    public String getLastUnlockedPackage() {
        return prefs.getString(PREF_UNLOCK_UNLOCKED_PACK, null);
    }

    synchronized String getLockMode() {
        // Falls back to EVERYTIME when no mode has been saved.
        return prefs.getString(PREF_LOCK_MODE, LockMode.EVERYTIME.name());
    }

    long getSmartUnlockDialogTime() {
        return prefs.getLong(PREF_SMART_UNLOCK_DIALOG_TIME, 0);
    }

    boolean isSmartBluetoothEnabled() {
        return prefs.getBoolean(PREF_SMART_BLUETOOTH_STATUS, false);
    }

    boolean isSmartWifiEnabled() {
        // Migration runs on every read, so old or invalid saved values are fixed before valueOf
        // parses the status.
        migrateSmartWifiPrefs();
        TrustedWifiStatus status =
                TrustedWifiStatus.valueOf(prefs.getString(PREF_SMART_WIFI_STATUS, TrustedWifiStatus.TCW_ENABLED.name()));
        return status == TrustedWifiStatus.TCW_ENABLED;
    }

    public long getUnlockTimeoutLastCheck() {
        return prefs.getLong(PREF_UNLOCK_TIMEOUT_LAST_CHECK, 0);
    }

    /**
     * An entry missing "name" or "mac" makes the whole result empty instead of skipping that
     * entry.
     */
    synchronized List<BluetoothDevice> getTrustedBluetoothDevices() {
        JSONArray devices = loadTrustedBluetoothDevices();
        List<BluetoothDevice> res = new ArrayList<>();
        try {
            if (devices.length() == 0) {
                return Collections.emptyList();
            }

            int btDevicesSize = devices.length();
            for (int i = 0; i < btDevicesSize; i++) {
                JSONObject obj = devices.getJSONObject(i);
                String name = obj.getString("name");
                String mac = obj.getString("mac");
                res.add(new BluetoothDevice(name, mac, false, true));
            }
        } catch (JSONException e) {
            return Collections.emptyList();
        }
        return res;
    }

    /**
     * Builds one TrustedWifi per entry, with null coordinates when they are absent. A missing
     * ssid, bssid or timestamp in any entry makes the whole result empty.
     */
    synchronized List<TrustedWifi> getTrustedWifis() {
        JSONArray networks = loadTrustedWifis();
        List<TrustedWifi> res = new ArrayList<>();
        try {
            if (networks.length() == 0) {
                return Collections.emptyList();
            }
            int networkCount = networks.length();
            for (int i = 0; i < networkCount; i++) {
                JSONObject obj = networks.getJSONObject(i);
                String bssid = obj.getString(bssidKey);
                String ssid = obj.getString(ssidKey);
                Pair<Double, Double> location = readLocation(obj);
                long timestamp = obj.getLong(timestampKey);
                res.add(new TrustedWifi(ssid, bssid, location.getFirst(), location.getSecond(), timestamp));
            }
        } catch (JSONException e) {
            return Collections.emptyList();
        }
        return res;
    }

    public int getAppLockFailedAttempts() {
        return prefs.getInt(PREF_UNLOCK_APPLOCK_FAILED_ATTEMPS, 0);
    }

    public int getSpmFailedAttempts() {
        return prefs.getInt(PREF_UNLOCK_SPM_FAILED_ATTEMPTS, 0);
    }

    public boolean isUnsupportedBrowserNotificationDisabled() {
        return prefs.getBoolean(PREF_UNSUPPORTED_BROWSER_NOTIF_DISABLED, false);
    }

    /**
     * The enum names themselves are what is saved, so renaming a constant breaks reading existing
     * values.
     */
    enum TrustedWifiStatus {
        TCW_DISABLED,
        TCW_ENABLED
    }
}
