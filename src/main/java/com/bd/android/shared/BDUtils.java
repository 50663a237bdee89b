/*
 * Static helpers for device identity (stored or newly generated IDs, MAC, IMEI, Android ID), app
 * and package info, locale strings, network and keyguard state, and logging. Every log helper
 * feeds logChunked, which splits long text and passes each piece to printLog, which writes to a
 * registered Logger or to logcat. Whether anything is printed depends on the shared flags debug
 * and verbose. verbose starts equal to debug and can be changed with setLogEnabled. Device IDs
 * persist through SettingsStore, so getDeviceId needs a Context to reach the store. The nested
 * Permissions class reports permission check results as local broadcasts tagged with the calling
 * stack frame.
 */
package com.bd.android.shared;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.android.shared.crash.ICrashReporter;
import app.cloud.Hashing;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BDUtils {

    /**
     * Tag used by the log lines of the MAC address helpers.
     */
    private static String TAG = "a";
    /**
     * Gate for logDebug, logError, logInfo and logVerbose; read by isLogEnabled and written by
     * setLogEnabled.
     */
    protected static boolean verbose;
    /**
     * When non-null, printLog sends every log piece here instead of to logcat.
     */
    private static Logger logger = null;

    // app runtime-mode attributes
    public static final boolean debug = isDebugBuild();

    static {
        // Static initializers run in text order, so this copies the value debug already got from
        // isDebugBuild.
        verbose = debug;
    }

    /**
     * Prints when either flag is set; a null tag is replaced by the default tag.
     */
    public static void logIfDebug(int priority, String tag, String message){
        if( debug || verbose){
            logChunked(priority, (tag == null ? "Lantavia" : tag), message);
        }
    }

    /**
     * Same lookup as getDeviceId, but null becomes an empty string and the result is lower-cased
     * with a fixed English locale, so the outcome does not vary with the device locale.
     */
    public static String getDeviceIdLower(Context context, Boolean isUseLabs) {
        String did = getDeviceId(context, isUseLabs);
        if(did == null){
            did = "";
        }
        did = did.toLowerCase(Locale.ENGLISH);
        return did;
    }

    private static void printLog(int priority, String tag, String message){
        if(logger != null){
            logger.log(priority, tag, message);
        }else{
            Log.println(priority, tag, message);
        }
    }

    /**
     * @param context Context
     * @return the device id or null
     */
    public static String getDeviceId(final Context context, Boolean isUseLabs) {
        // Without a context there is no store to read, so null is returned and nothing is
        // generated.
        if (context == null) {
            return null;
        }

        String did = null;
        String didLabs = null;

        SettingsStore store =  SettingsStore.getInstance(context);

        did = store.getDeviceId();
        didLabs = store.getLabsDeviceId();


        // With labs preferred, the labs ID wins, then the regular ID; a stored value counts only
        // when it is non-empty and differs, ignoring case, from the fixed sentinel hash string.
        if(isUseLabs) {
            if (!TextUtils.isEmpty(didLabs) && !didLabs.equalsIgnoreCase("d41d8cd98f00b204e9800998ecf8427e")) {
                return didLabs;
            } else {
                if (!TextUtils.isEmpty(did) && !did.equalsIgnoreCase("d41d8cd98f00b204e9800998ecf8427e")) {
                    return did;
                }
            }
        }else{
            if (!TextUtils.isEmpty(did) && !did.equalsIgnoreCase("d41d8cd98f00b204e9800998ecf8427e")) {
                return did;
            }
        }

        // Reached only when no usable ID of the requested kind exists. A new labs ID is generated
        // on every pass but saved only if the stored one is unusable, so with isUseLabs false and
        // a good labs ID already stored, the generated value is dropped.
        String newDidLabs = generateDeviceIdHash();
        if (TextUtils.isEmpty(didLabs) || didLabs.equalsIgnoreCase("d41d8cd98f00b204e9800998ecf8427e")) {
            store.setLabsDeviceId(newDidLabs);
        }

        String newDid = null;
        // Only the regular-ID path creates and saves a new regular ID; with isUseLabs true the
        // stored regular ID is left as it was.
        if(isUseLabs==false) {
            newDid = generateDeviceIdHash();
            store.setDeviceId(newDid);
        }

        // Example: isUseLabs true with both stored IDs empty saves and returns a fresh labs ID
        // while the regular ID stays empty.
        return isUseLabs ? newDidLabs : newDid;
    }

    public static String getMacAddress(Context context) {
        if(context == null){
            return null;
        }
        String mac = null;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wifiinfo = wm.getConnectionInfo();
            if (wifiinfo != null) {
                mac = wifiinfo.getMacAddress();
                BDUtils.logDebug(TAG, "mac V1: " + mac);
            }
        }
        // Falls back to reading wlan0 directly when Wi-Fi gives no address or one of the two
        // all-same-byte addresses rejected by isEmptyMac.
        if (mac == null || isEmptyMac(mac)) {
            mac = getWlanMacAddress();
            BDUtils.logDebug(TAG, "mac V2: " + mac);
        }
        return mac;
    }

    /**
     * Returns MAC address of the device
     *
     * @return String - MAC address
     */
    private static String getWlanMacAddress() {
        try {
            // Only the first interface named wlan0 is used; if there is none the loop ends and
            // null is returned.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                // A wlan0 interface with no hardware address ends the search with null.
                if (mac == null) {
                    return null;
                }

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits and a colon, with negative bytes
                // printed as unsigned, then the trailing colon is removed, so six bytes give the
                // form AA:BB:CC:DD:EE:FF.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            // Any exception during the interface scan is logged and the method returns null.
            BDUtils.logError(TAG, "Method getDeviceMacAddressV2 threw exception: " + e.toString());
        }
        return null;
    }

    public static String getImei(Context context){
        // On API levels above 28 null is returned without touching the telephony service.
        if (Build.VERSION.SDK_INT > 28) {
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }

        // Both outcomes of the permission check are reported: denied before returning null,
        // granted before reading the ID.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
            BDUtils.Permissions.sendPermissionBroadcast(context, "android.permission.READ_PHONE_STATE", false, null);
            return null;
        }
        BDUtils.Permissions.sendPermissionBroadcast(context, "android.permission.READ_PHONE_STATE", true, null);

        String imei = telephonyManager.getDeviceId();

        // IMEIs starting with 004999 are treated as invalid
        if (imei != null && imei.startsWith("004999")) {
            imei = null;
        }

        return imei;
    }


    /**
     * @param context Context
     * @return the installer package name if available or null
     */
    public static String getInstallerPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }

        String installer = null;
        // Any exception from the lookup is swallowed, so null means either no installer or a
        // failed lookup.
        try {
            installer = pm.getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            // unknown package: no installer
        }

        return installer;
    }

    /**
     * Joins language, delimiter and country from the default locale and fills a missing half from
     * the other: fr with no country gives fr_FR, DE with no language gives de_DE, and both missing
     * gives null.
     */
    public static String getLocale(boolean isUnderscore) {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        if (language.length() == 0 && country.length() == 0)
            return null;

        if (language.length() == 0)
            language = country.toLowerCase(Locale.ENGLISH);

        if (country.length() == 0)
            country = language.toUpperCase(Locale.ENGLISH);

        String delimiter = isUnderscore ? "_" : "-";
        return language + delimiter + country;
    }

    public static String getLocaleOrDefault(boolean isUnderscore){
        String locale = getLocale(isUnderscore);

        if(TextUtils.isEmpty(locale)){
            // The fallback uses the same delimiter the caller asked for.
            return isUnderscore ? "en_US" : "en-US";
        }else{
            return locale;
        }
    }

    /**
     * Hashes a random UUID string to hex with MD5 through Hashing.hexDigest, so each call yields a
     * different ID.
     */
    private static String generateDeviceIdHash() {
        String did = UUID.randomUUID().toString();
        did = Hashing.hexDigest("MD5", did, false);
        return did;
    }

    /**
     * Returns -1 for a null context, a missing package manager or package info, or an unknown
     * package name.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return -1;
        }

        int appVersionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return -1;
            }

            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi == null) {
                return -1;
            } else {
                appVersionCode = pi.versionCode;
            }

        } catch (PackageManager.NameNotFoundException ignore) {}

        return appVersionCode;
    }

    /**
     * Returns UNKNOWN for a null context, and also when the package lookup fails after logging the
     * error.
     */
    public static String getVersionName(Context context) {
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                logError("BDUtils", "getAppVersionName(..) " + e.getMessage());
            }
        }
        return "UNKNOWN";
    }

    /**
     * Parses the app_fields string as JSON and returns connect_target.app_id, so
     * {"connect_target":{"app_id":"x"}} gives x. A missing app_fields or app_id gives null, and
     * bad JSON or a missing connect_target is swallowed and also gives null.
     */
    public static String getAppId(Bundle bnd) {
        String appId = null;
        String appFields = bnd.getString("app_fields");
        if (appFields != null) {
            try {
                JSONObject jObj = new JSONObject(appFields);
                jObj = jObj.getJSONObject("connect_target");

                appId = jObj.optString("app_id", null);
            } catch (JSONException ex) {
            }
        }
        return appId;
    }

    /**
     * Helper method for checking if there is an active network connection
     *
     * @param context Context
     * @return - boolean value - true if there is an Internet connections
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        } else {
            NetworkInfo active = connManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected; no service or no active
            // network gives false.
            if (active != null && active.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager != null && mKeyguardManager.isKeyguardLocked();
    }

    public static boolean isTablet(Context context) {
        // The answer comes from the IS_TABLET resource chosen for the current device
        // configuration; getDeviceType maps it to tablet or phone.
        return context.getResources().getBoolean(R.bool.IS_TABLET);
    }

    private static void logChunked(int priority, String tag, String message) {
        // Splits recursively into 2000-character pieces, each printed as its own entry: a
        // 4500-character message prints as 2000, 2000 and 500 characters.
        if (message.length() > 2000) {
            printLog(priority, tag, message.substring(0, 2000));
            logChunked(priority, tag, message.substring(2000));
        } else {
            printLog(priority, tag, message);
        }
    }

    public static void logDebug(String tag, String msg) {
        // These verbose-gated helpers print only while verbose is set, whereas the logDebug*
        // variants go through logIfDebug and also print whenever debug is true.
        if (verbose) {
            logChunked(Log.DEBUG, (tag == null ? "Lantavia" : tag), msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (verbose) {
            logChunked(Log.ERROR, (tag == null ? "Lantavia" : tag), msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (verbose) {
            logChunked(Log.INFO, (tag == null ? "Lantavia" : tag), msg);
        }
    }

    public static void logDebugDebug(String tag, String msg) {
        logIfDebug(Log.DEBUG, tag, msg);
    }

    public static void logDebugError(String tag, String msg) {
        logIfDebug(Log.ERROR, tag, msg);
    }

    public static void logDebugInfo(String tag, String msg) {
        logIfDebug(Log.INFO, tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (verbose) {
            logChunked(Log.VERBOSE, (tag == null ? "Lantavia" : tag), msg);
        }
    }

    public static void reportError(ICrashReporter c, Throwable t){
        // A null reporter is ignored, so callers need not check whether one is configured.
        if(c!=null){
            c.report(t);
        }
    }

    public static void reportMessage(ICrashReporter c, String msg){
        if(c!=null){
            c.log(msg);
        }
    }

    /**
     * Reports the throwable to the crash reporter set in SharedUtils; nothing when none is set.
     */
    public static void reportToFirebase(Throwable t){
        reportError(SharedUtils.getCrashReporter(), t);
    }

    /**
     * Logs the message to the crash reporter set in SharedUtils; nothing when none is set.
     */
    public static void logToFirebase(String msg){
        reportMessage(SharedUtils.getCrashReporter(), msg);
    }

    public static void setLogEnabled(boolean val){
        // Changes the gate for the verbose-gated helpers at runtime; logIfDebug still prints when
        // debug is true.
        BDUtils.verbose = val;
    }



    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if(context == null){
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Fixed result, from which both debug and the starting value of verbose are derived.
     */
    private static boolean isDebugBuild(){
        return false;
    }

    private static boolean isEmptyMac(String mac){
        // Exact string comparison, so only these two upper-case colon-separated forms are treated
        // as empty.
        return mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00");
    }

    /**
     * @return true when an su binary is found in one of the usual system paths
     */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su"};
        for (String path : paths) {
            // Returns true as soon as any listed su path exists on the file system.
            if (new java.io.File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLogEnabled() {
        return verbose;
    }

    /**
     * Receives each chunk printLog would otherwise write to logcat, with the same priority and
     * tag.
     */
    public interface Logger{
        public void log(int priority, String tag, String message);
    }

    public static class Permissions {
        /**
         * Sends a local broadcast describing one permission check and the calling code location,
         * then logs it; nothing happens without a context or when debug is false.
         */
        public static void sendPermissionBroadcast(Context context, String permissionName, boolean status,
                                                   String extraDetail) {
            if (context == null)
                return;
            if(!debug)
                return;
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            // skip framework and helper frames to reach the caller
            int currentIndex = 0;
            // The stack starts with VM and Thread.getStackTrace frames and this class's own
            // frames, so the first frame not matched by isFrameworkFrame belongs to the code that
            // requested the broadcast.
            for (currentIndex = 0; currentIndex < stackTraceElements.length; currentIndex++)
                if (!isFrameworkFrame(stackTraceElements[currentIndex]))
                    break;

            StackTraceElement caller = stackTraceElements[currentIndex];
            String callerName = caller != null ? caller.toString() : "<unknown>";

            // Receivers registered with LocalBroadcastManager in this process get the permission
            // name, status, caller location and optional detail as extras.
            Intent intent = new Intent("com.lantavia.PERM_BROADCAST");
            intent.putExtra("PERM_NAME", permissionName);
            intent.putExtra("PERM_STATUS", status);
            intent.putExtra("CALL_LOCATION", callerName);

            if (extraDetail != null)
                intent.putExtra("EXTRA_INFO", extraDetail);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            BDUtils.logDebug("BMS_PERMISSIONS", "Permission status in " + callerName + " : " + permissionName
                    + " = " + status);
        }

        private static boolean isFrameworkFrame(StackTraceElement st) {
            boolean framework = false;
            String className = st.getClassName();
            String methodName = st.getMethodName();
            // Skips java.lang, dalvik.system and this Permissions class, plus getLocation methods
            // of classes whose names contain GeoLocationManager, so the code calling such a
            // location helper is reported instead of the helper.
            if (className.startsWith("java.lang") ||
                    className.startsWith("com.bd.android.shared.BDUtils$Permissions") ||
                    className.startsWith("dalvik.system") ||
                    (className.contains("GeoLocationManager") && methodName.contains("getLocation")))
                framework = true;
            return framework;
        }
    }
}
