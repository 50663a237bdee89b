/*
 * Keeps the scanner choice and a running-scan counter in one private SharedPreferences file, and
 * talks to the cloud about both. persistScanStarted and persistScanStopped move the counter up and
 * down around each scan, so a value left above zero marks scans that never finished;
 * Scanner.refreshScanner reads and resets it. queryScannerToUseSync sends a device description and
 * stores the cloud's f value as the scanner type. reportFallbackSync sends fallback details with
 * the last saved engine version and an optional exception tree. Counter and version accesses share
 * one lock.
 */
package com.lantavia.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.antimalware.falx.BDAVSDK;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ralvorio.CloudQuery;
import app.ralvorio.CloudResponse;
import app.ralvorio.RequestPacker;
import time.Clock;

public class ScannerHelper {
    public static final int USE_LEGACY_SCANNER = 0;
    public static final int USE_FALX_SCANNER = 1;
    /**
     * Listed in ScannerToUse, but queryScannerToUseSync treats -1 as no answer and never stores
     * it.
     */
    public static final int USE_SCANNER_UNDECIDED = -1;
    public static final String SCANNER_FALX = "falx";
    public static final String SCANNER_LEGACY = "legacy";
    /**
     * Returned by getScannerToUse while KEY_SCANNER_TYPE has never been written, so a fresh
     * install starts on falx.
     */
    public static final int DEFAULT_SCANNER = USE_FALX_SCANNER;
    public static final String KEY_BDCORE_VERISON = "key_bdcore_version";
    public static final String KEY_SCAN_COUNTER = "key_scan_counter";
    /**
     * using local preferences to save scanner type
     */
    public static final String SCANNER_PREF_FILE = "scanner_to_use.xml";
    public static final String KEY_SCANNER_TYPE = "key_scanner";
    private static final boolean DEBUG = false;
    private static final String TAG = "ScannerHelper";
    /**
     * Guards the read-modify-write of the counter within this process; apply updates the in-memory
     * preferences at once, so the next read under the lock sees the new value.
     */
    private static final Object scanCounterMutex = new Object();

    /**
     * Copies Build.SUPPORTED_ABIS in the device's preference order into the a field of both cloud
     * messages.
     */
    private static JSONArray getCPUABI() {
        JSONArray cpuAbi = new JSONArray();
        String[] abiArr = Build.SUPPORTED_ABIS;

        for (String abi : abiArr) {
            cpuAbi.put(abi);
        }

        return cpuAbi;
    }

    public static int getIncompleteScans(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE);

        synchronized (scanCounterMutex) {
            return prefs.getInt(KEY_SCAN_COUNTER, 0);
        }
    }

    private static String getLastBDCoreVersionUsed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE);

        synchronized (scanCounterMutex) {
            return prefs.getString(KEY_BDCORE_VERISON, null);
        }
    }

    /**
     * Read without the lock, since a single-key read needs no read-modify-write.
     */
    public static int getScannerToUse(Context context) {
        return context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE).getInt(KEY_SCANNER_TYPE, DEFAULT_SCANNER);
    }

    /**
     * Recursive: n holds the class name, m the message, s the stack frames as strings, and c the
     * cause serialized the same way. A null throwable ends the recursion and yields null, so c is
     * left out at the bottom of the chain.
     */
    private static JSONObject jsonifyException(Throwable toJsonify) throws JSONException {
        if (toJsonify == null) {
            return null;
        }

        JSONObject root = new JSONObject();

        root.put("n", toJsonify.getClass().getName());
        root.put("m", toJsonify.getMessage());

        StackTraceElement[] stackTrace = toJsonify.getStackTrace();

        if (stackTrace != null) {
            JSONArray stackTraceArray = new JSONArray();

            for (StackTraceElement stackEntry : stackTrace) {
                stackTraceArray.put(stackEntry.toString());
            }

            root.put("s", stackTraceArray);
        }

        JSONObject cause = jsonifyException(toJsonify.getCause());

        if (cause != null) {
            root.put("c", cause);
        }

        return root;
    }

    /**
     * Called when a scan begins, so a counter of 0 becomes 1. The engine version is stored only
     * when non-empty, so a blank value keeps the previous one for reportFallbackSync.
     */
    public static void persistScanStarted(Context context, String bdCoreVersion) {
        SharedPreferences prefs = context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE);

        synchronized (scanCounterMutex) {
            int currentCounter = prefs.getInt(KEY_SCAN_COUNTER, 0);
            SharedPreferences.Editor editor = prefs.edit();

            currentCounter++;
            editor.putInt(KEY_SCAN_COUNTER, currentCounter);

            if (bdCoreVersion != null && !bdCoreVersion.isEmpty()) {
                editor.putString(KEY_BDCORE_VERISON, bdCoreVersion);
            }

            editor.apply();
        }
    }

    /**
     * Mirror of persistScanStarted; extra stops push the counter below zero, which refreshScanner
     * treats like zero.
     */
    public static void persistScanStopped(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE);

        synchronized (scanCounterMutex) {
            int currentCounter = prefs.getInt(KEY_SCAN_COUNTER, 0);

            currentCounter--;

            prefs.edit().putInt(KEY_SCAN_COUNTER, currentCounter).apply();
        }
    }

    /**
     * Blocks on the network on the caller's thread, which is why Scanner calls it from a new
     * thread. The body carries d (the lower-cased device id, left out when null), a, v, p, fv and
     * dm, and a JSON error aborts before any request is sent.
     */
    @SuppressLint("CommitPrefEdits")
    public static void queryScannerToUseSync(Context context, ICrashReporter firebaseCrashlytics) {
        JSONObject body = new JSONObject();
        String shortMd5 = BDUtils.getDeviceId(context, true);

        try {
            if (shortMd5 != null) {
                body.put("d", shortMd5.toLowerCase(Locale.ENGLISH));
            }

            body.put("a", getCPUABI());

            body.put("v", BDUtils.getVersionCode(context)); //version
            body.put("p", context.getPackageName());
            BDUtils.logDebugInfo(TAG, "queryScannerToUseSync: getFalxVersion=" + BDAVSDK.getVersion());
            body.put("fv", BDAVSDK.getVersion());
            body.put("dm", Build.MODEL);
        } catch (JSONException jse) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(jse));
            BDUtils.reportError(firebaseCrashlytics, jse);
            return;
        }

        BDUtils.logDebugInfo("Nimbus", "queryScannerToUseSync : " + body.toString());

        CloudResponse response = CloudQuery.queryCloud(context,
                                                       new byte[][]{RequestPacker.packMessageType4097(body.toString().getBytes())},
                                                       CloudQuery.getProtocolId().getBytes(), CloudQuery.getUserAgent(context));
        JSONObject foreignCtrl = null;

        // Only a 200 answer is parsed, and only its first response; any other status leaves both
        // the stored type and the query time untouched.
        if (response.statusCode == 200) {
            foreignCtrl = CloudResponse.parseMessage(response.responses[0]);
        } else {
            BDUtils.reportError(firebaseCrashlytics, new RuntimeException("error on cloud query, not taking any decision, error=" + response.statusCode));
        }

        if (foreignCtrl != null) {
            // -1 is also the default for a missing key, so a reply without f changes nothing. Any
            // other integer is stored as is, and the log names every non-zero value falx.
            int scannerToUse = foreignCtrl.optInt("f", -1);

            if (scannerToUse != -1) {
                BDUtils.logDebugInfo("INS", "cloud says to use scanner: " + ((scannerToUse == 0) ? "legacy" :
                        "falx"));

                context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE).edit().putInt(KEY_SCANNER_TYPE, scannerToUse).apply();
                ScanSettings settings = ScanSettings.getInstance(context);
                // This is the only place the query time advances, so Scanner's one-day wait
                // restarts only after a real answer.
                settings.setLastQueryScannerToUse(Clock.now());
            }

            // The parsed object goes to BDAVSDK.handleCtrl even when it carries no f value.
            BDAVSDK.handleCtrl(context, foreignCtrl, firebaseCrashlytics);
        } else {
            BDUtils.logDebugInfo("INS", "error on cloud query, not taking any decision.");
        }
    }

    public static void reportFallback(final Context context, final Throwable t, final String lastFile, final ICrashReporter firebaseCrashlytics) {
        // Passes no engine version, so reportFallbackSync uses the last one saved by
        // persistScanStarted.
        new Thread(() -> reportFallbackSync(context, null, t, lastFile, firebaseCrashlytics)).start();
    }

    public static void reportFallbackAsync(final Context context,
                                           final ICrashReporter firebaseCrashlytics) {
        // Sends a report with neither a last file nor an exception; Scanner uses it for scans
        // found unfinished at startup.
        new Thread(() -> reportFallbackSync(context, null, null, null, firebaseCrashlytics)).start();
    }

    public static void reportFallbackSync(Context context, String bdCoreVersion, Throwable t, String lastFile, ICrashReporter firebaseCrashlytics) {
        BDUtils.logDebugDebug("fallback", "reporting fallback");

        JSONObject json = new JSONObject();

        try {
            // Version used: the argument if it is non-empty, otherwise the one saved by
            // persistScanStarted, otherwise a fixed placeholder text.
            if (bdCoreVersion == null || bdCoreVersion.isEmpty()) {
                bdCoreVersion = getLastBDCoreVersionUsed(context);

                if (bdCoreVersion == null) {
                    bdCoreVersion = "unknown bdcore version";
                }
            }

            JSONObject ex = jsonifyException(t);
            JSONArray abi = getCPUABI();

            json.put("av", context.getApplicationContext().getPackageName() + "_" + BDUtils.getVersionCode(context));
            // putOpt leaves out m when lastFile is null instead of failing.
            json.putOpt("m", lastFile);
            json.put("t", System.currentTimeMillis());
            json.put("v", bdCoreVersion);

            String shortMd5 = BDUtils.getDeviceId(context, true);

            if (shortMd5 != null) {
                json.put("d", shortMd5.toLowerCase(Locale.ENGLISH));
            }

            json.put("a", abi);
            BDUtils.logDebugInfo(TAG, "reportFallbackSync: getFalxVersion=" + BDAVSDK.getVersion());

            json.put("fv", BDAVSDK.getVersion());
            json.put("dm", Build.MODEL);
            json.put("os", Build.VERSION.SDK_INT);

            if (ex != null) {
                json.put("ex", ex);
            }
        } catch (JSONException jse) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(jse));
            BDUtils.reportError(firebaseCrashlytics, jse);
            return;
        }

        CloudResponse response = CloudQuery.queryCloud(context,
                                                       new byte[][]{RequestPacker.packMessageType4098(json.toString().getBytes())},
                                                       CloudQuery.getProtocolId().getBytes(), CloudQuery.getUserAgent(context));

        // A 200 answer is parsed but its content is not used; other statuses are only reported and
        // logged.
        if (response.statusCode == 200) {
            CloudResponse.parseMessage(response.responses[0]);
        } else {
            BDUtils.reportError(firebaseCrashlytics, new RuntimeException("reportFallbackSync cloud said " +
                    "ERROR(" + response.statusCode + "): " + response.message));
            BDUtils.logDebugDebug("fallback", "cloud said ERROR(" + response.statusCode + "): " +
                    response.message);
        }
    }

    public static void resetIncompleteScans(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE);

        synchronized (scanCounterMutex) {
            // Zeroing the counter makes each detection of unfinished scans lead to one report.
            prefs.edit().putInt(KEY_SCAN_COUNTER, 0).apply();
        }
    }

    /**
     * Written without the lock; Scanner.refreshScanner and fallbackToV2 call it, and
     * queryScannerToUseSync writes the same key directly.
     */
    public static void saveScannerToUse(Context context, @ScannerHelper.ScannerToUse int scannerType) {
        context.getSharedPreferences(SCANNER_PREF_FILE, Context.MODE_PRIVATE).edit().putInt(KEY_SCANNER_TYPE, scannerType).apply();
    }

    /**
     * Source-retained, so it only lets lint check the int passed to saveScannerToUse and has no
     * effect at run time.
     */
    @IntDef({USE_LEGACY_SCANNER, USE_FALX_SCANNER, USE_SCANNER_UNDECIDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScannerToUse {
    }
}
