/*
 * Runs one antimalware scan request in the background and delivers a path-keyed list of verdicts.
 * doInBackground first builds ResultInfo records for installed packages, their split APKs, missing
 * paths and APK files found on storage, then initializes the native engine and scans in phases:
 * base packages, then splits whose package verdict asks for them, then storage APKs. While
 * scanning, the engine calls back into reportResult, scanProgress and exchangeNimbusData, which
 * fill the shared results map, relay cloud queries and publish progress. A failed cloud exchange
 * sets scanPhase to 5, which makes these callbacks return early and turns the outcome into a
 * single "error" entry. Paths the engine marks as legacy go to the legacy scanner, which returns
 * results through queueLegacyResult. Engine failures hand the whole request to
 * scanAccess.revertScanner and return null.
 */
package com.lantavia.scanner.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.lantavia.antimalware.falx.BDAVException;
import com.lantavia.antimalware.falx.BDAVSDK;
import com.lantavia.scanner.CustomizableAsyncTask;
import com.lantavia.scanner.Module;
import com.lantavia.scanner.ResultInfo;
import com.lantavia.scanner.Scanner;
import com.lantavia.scanner.ScannerHelper;
import com.lantavia.scanner.ScanUtils;

import app.cloud.Hashing;
import app.ralvorio.CloudQuery;
import app.ralvorio.CloudResponse;
import scan.ScanCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String params are package names or paths, read by scan types 1, 2, 6 and 7. Progress values
 * are {progressType, name, percent, index}, and the result maps each path, or "error", to its
 * record. The task itself is the ScanCallback passed to every sdk.scanAPKs call.
 */
@SuppressLint("NewApi")
class FalxScanTask extends CustomizableAsyncTask<String, Object, HashMap<String, ResultInfo>> implements ScanCallback {

    private static final String TAG = "ScannerFalx";

    /**
     * Used as the record key when ScanUtils.getApkPath gives no path for an installed package, and
     * as the replacement for a null entry in scanPaths. Because it contains '/', a null entry is
     * then treated as a file path rather than a package name.
     */
    private static final String NOT_SCANNED_FICTIVE_PATH = "/b813613a/bc9a/4e9a/a59d/5d0fc0e1e919/99d14751/cf75/4b81/9c18/8f52ae1981a2";

    /**
     * Sent as parserLevel in both scan-settings objects. Because the field is static, a change
     * affects every task that has not yet built its settings in doInBackground.
     */
    public static int parserLevel = 4;

    /**
     * The "/tmp" defaults are always replaced in the constructor by "avdb" folders under the app's
     * files and cache directories. Those folders are passed to sdk.init.
     */
    private String avDbFilesPath = "/tmp";
    private String avDbCachePath = "/tmp";

    private Context context;
    /**
     * Receives progress, the final list, upload records and the legacy-scan handoff. It also
     * receives the revert request when the engine fails.
     */
    private BDFalxService.IFalxScanAccess scanAccess;

    /**
     * Insertion-ordered map from path to record, and the lookup table for reportResult: a verdict
     * is stored only if its path is a key here. doInBackground fills it with packages, then
     * missing files, then storage APKs. That order fixes orderedPaths and the order of the
     * delivered list.
     */
    private LinkedHashMap<String, ResultInfo> results = null;
    /**
     * Snapshot of the results keys taken before scanning. Split paths are never in it, so
     * scanProgress gets index 0 for them.
     */
    private List<String> orderedPaths = null;
    /**
     * Highest position reported so far, so the published index never moves backwards even if the
     * engine reports files out of order.
     */
    private int progressIndex = 0;

    /**
     * Installed-package records keyed by their base APK path. These keys are what splitToPackage
     * values must match.
     */
    private HashMap<String, ResultInfo> packageResults;
    /**
     * One record per non-empty split source dir, keyed by the split's path. Splits whose base
     * verdict does not request a split scan are pruned before phase 6.
     */
    private HashMap<String, ResultInfo> splitResults = new HashMap<>();
    /**
     * Split path to the base APK path from getApkPath; this lookup links a split verdict back to
     * its package record.
     */
    private HashMap<String, String> splitToPackage = new HashMap<>();
    /**
     * APK files found on disk or given directly, scanned in the storage phase. Keys that match an
     * installed base APK or a split are removed before scanning.
     */
    private HashMap<String, ResultInfo> notScannedResults;
    private HashMap<String, ResultInfo> missingFileResults = new HashMap<>();

    /**
     * Created only in collectLegacyResults, with one slot per legacy path. Before that it is null,
     * and queueLegacyResult drops results.
     */
    private BlockingQueue<ResultInfo> legacyResultQueue;
    /**
     * Filled by reportResult when a verdict carries "legacy": true. It is read once, after all
     * engine phases.
     */
    private ArrayList<String> legacyPaths;

    private BDAVSDK sdk;

    /**
     * Copied from the request and sent unchanged in both the installed and storage settings.
     */
    int scanFlags;

    // 1 = single installed package
    // 2, 7 = single APK file (7 marks the storage scan settings with "l" = 2)
    // 3 = installed packages
    // 4 = mounted storage
    // 5 = installed packages + mounted storage
    // 6 = given list of packages or paths
    private int scanType = 3;

    private int requestId;

    // 3 = installed packages, 6 = splits, 4 = storage APKs, 5 = aborted on error
    private int scanPhase;

    // last file reported by the SDK
    private String currentFile;


    /**
     * Non-null only once an error has been recorded. It becomes the lone "error" entry, with the
     * HTTP status from a failed cloud exchange or a local error code.
     */
    private ResultInfo errorInfo;

    /**
     * Maximum progress updates per second that onProgressUpdate forwards; 5 means at least 1000 /
     * 5 = 200 ms between them. 0 forwards every update.
     */
    private int progressRate = 5;
    /**
     * Limits publishes during path collection to one per 300 ms, shared by scanPaths and
     * collectApks. lastProgressTime does the same for onProgressUpdate.
     */
    private long lastPublishTime = 0;
    private long lastProgressTime = 0;

    /**
     * Prefix of every bundle id. When the device id is empty it is the MD5 of a fresh random UUID,
     * so bundle ids then differ for each task.
     */
    private String deviceIdHash;

    /**
     * startTime and scanDurationMillis time only the collection step, because the duration is
     * taken before the engine is initialized.
     */
    private long startTime = 0;
    private long scanDurationMillis = 0;

    /**
     * Written by initEngine: the init time and the cost of one back-to-back pair of
     * elapsedRealtime calls.
     */
    private long initMillis = 0;
    private long timerOverheadMillis = 0;

    /**
     * Only creates the SDK object here. Native init is deferred to doInBackground, so load
     * failures can be caught and turned into a legacy revert.
     */
    FalxScanTask(Context ctx, ScanRequestParams request, BDFalxService.IFalxScanAccess scanAccess) {
        context = ctx;

        scanFlags = request.scanFlags;

        BDUtils.logDebugDebug(TAG, "request scanning on thread=" + Thread.currentThread().getName());

        this.scanAccess = scanAccess;
        this.packageResults = new HashMap<>();
        this.notScannedResults = new HashMap<>();

        this.legacyPaths = new ArrayList<>();

        sdk = new BDAVSDK(ctx, BDFalxService.getReporter());

        scanType = request.scanType;

        requestId = request.requestId;

        scanPhase = 0;

        errorInfo = null;
        currentFile = null;

        progressRate = 5;
        
        // mkdirs results are ignored, so folders that already exist are not an error.
        avDbFilesPath = context.getFilesDir().getPath() + "/avdb";
        avDbCachePath = context.getCacheDir() + "/avdb";

        new File(avDbFilesPath).mkdirs();
        new File(avDbCachePath).mkdirs();

        // The true argument is passed to both getDeviceIdLower calls, here and in the scan
        // settings.
        deviceIdHash = BDUtils.getDeviceIdLower(context, true);

        if (TextUtils.isEmpty(deviceIdHash)) {
            deviceIdHash = Hashing.hexDigest("MD5", UUID.randomUUID().toString(), false);
        }
    }

    /**
     * Record for an APK file: package and path are both the file path. It starts as -315 with the
     * no-verdict text and stays that way unless reportResult or a legacy result overwrites it.
     */
    private void addNotScannedApk(String packageOrPath) {
        ResultInfo result = new ResultInfo();
        result.sPackage = packageOrPath;
        result.sPath = packageOrPath;
        result.result = -315;
        result.sThreatName = "not scanned or bad result, so, NO VERDICT";

        notScannedResults.put(packageOrPath, result);
    }

    /**
     * Builds the base record for an installed package and one record per split. The code starts as
     * -315 if ScanUtils says the package is installed, else -301. The record gets metadata JSON
     * that buildScanSettings later sends to the engine for this path.
     */
    private void addInstalledPackage(String packageName) {
        ResultInfo result = new ResultInfo();
        result.sPackage = packageName;
        result.result = ScanUtils.isPackageInstalled(context, packageName) ? -315 : -301;
        result.sThreatName = "not scanned or bad result, so, NO VERDICT";

        String path = ScanUtils.getApkPath(context, packageName);

        PackageInfo pkgInfo = ScanUtils.getPackageInfoOrNull(context, packageName);

        JSONObject json = null;
        // Uses longVersionCode on Android P and later, versionCode before. If package info is
        // missing, a random UUID is used, so the bundle id cannot repeat. Example: deviceIdHash
        // "ab", version 42, package "com.x" hashes "ab42com.x".
        String pkgVersion = pkgInfo != null ? Long.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pkgInfo.getLongVersionCode() : pkgInfo.versionCode) : UUID.randomUUID().toString();
        String bid = this.deviceIdHash + pkgVersion + packageName;

        // bundle id is an MD5 hash of: deviceIdHash + version + package
        result.bundleId = Hashing.hexDigest("MD5", bid, false);
        int baseSplitsCount = 0;

        ApplicationInfo applicationInfo = null;
        if (pkgInfo != null)
            applicationInfo = pkgInfo.applicationInfo;

        PackageManager pm = context.getPackageManager();

        // putOpt skips null values, so missing install source or times simply leave out "is", "it"
        // or "ut".
        try {
            json = new JSONObject();
            result.metaInformation = json;
            json.putOpt("is", ScanServerUtils.getInstallSource(context, packageName));
            json.putOpt("it", ScanServerUtils.getInstallTime(pm, packageName));
            json.putOpt("ut", ScanServerUtils.getUpdateTime(pm, packageName));
            json.putOpt("bid", result.bundleId);

            if (applicationInfo != null && applicationInfo.splitSourceDirs != null) {
                for (String split : applicationInfo.splitSourceDirs) {
                    if (!TextUtils.isEmpty(split)) {
                        baseSplitsCount ++;
                        
                        // create one ResultInfo for each split
                        ResultInfo newRecord = new ResultInfo();
                        newRecord.sPackage = packageName;
                        newRecord.sPath = split;

                        // Each split gets its own copy of the JSON, made by a string round trip
                        // before "bsc" is added. Split settings therefore carry "bid" but never
                        // "bsc", and later edits to the base JSON do not reach them.
                        newRecord.metaInformation = new JSONObject(json.toString());
                        newRecord.bundleId = result.bundleId;

                        splitResults.put(split, newRecord);

                        // The value may be null when getApkPath found no path. The split then
                        // matches no packageResults key and is pruned before phase 6.
                        splitToPackage.put(split, path);
                    }
                }
            }

            // Example: two non-empty split dirs give "bsc": 2 and keep "bid". With no splits,
            // "bid" is removed and the engine sees only install source and times.
            if (baseSplitsCount > 0) {
                json.putOpt("bsc", baseSplitsCount);
            } else {
                json.remove("bid");
            }
        }
        catch (JSONException e) {
            // should not happen
        }

        if (null == path) path = NOT_SCANNED_FICTIVE_PATH;

        result.sPath = path;
        packageResults.put(path, result);
    }

    /**
     * Record for a path that does not exist, coded -305. It is delivered as is, because no engine
     * phase scans missing files.
     */
    private void addMissingFile(String path) {
        ResultInfo result = new ResultInfo();
        result.sPackage = path;
        result.sPath = path;
        result.result = -305;
        result.sThreatName = "not scanned or bad result, so, NO VERDICT";

        missingFileResults.put(path, result);
    }

    /**
     * Replaces everything collected so far with one "error" entry. It needs results to be already
     * created, as doInBackground does first.
     */
    private HashMap<String, ResultInfo> errorResults(int err) {
        results.clear();
        errorInfo = new ResultInfo();
        errorInfo.result = err;
        results.put("error", errorInfo);
        return results;
    }

    /**
     * Sorts each entry by whether it contains '/': such entries are file-system paths, the rest
     * are package names. Existing files are kept only if their name ends in ".apk" in any case,
     * and other files are dropped without a record. Directories are walked together at the end.
     * Every APK found becomes a not-scanned record; repeats collapse to one key.
     */
    private void scanPaths(Collection<String> paths) {
        Collection<String> entries;

        ArrayList<String> entriesList = new ArrayList<>();
        ArrayList<File> dirsList = new ArrayList<>();

        for (String s : paths) {
            String packageOrPath = s == null ? NOT_SCANNED_FICTIVE_PATH : s;

            if (-1 != packageOrPath.indexOf('/')) {

                File f = new File(packageOrPath);
                if (!f.exists()) {
                    addMissingFile(packageOrPath);
                    continue;
                }

                if (f.isFile()) {
                    String fName = f.getName().toLowerCase(Locale.ENGLISH);
                    if (fName.endsWith(".apk")) {
                        entriesList.add(packageOrPath);
                    }
                } else if (f.isDirectory()) {
                    dirsList.add(f);
                }

            } else {
                // The progress update shows the package about to be read, at percent -1 and index
                // 0, meaning no scan progress yet.
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastPublishTime > 300) {
                    BDUtils.reportMessage(BDFalxService.getReporter(),
                            String.format(Locale.ENGLISH, "FalxScanningThread reqId %d, progressType %d, package %s, progress %d",
                            requestId, 1, packageOrPath, -1));
                    publishProgress(1, packageOrPath, -1, 0);
                    lastPublishTime = currentTime;
                }

                addInstalledPackage(packageOrPath);
            }
        }

        // collectApks returns null on cancellation. Only APK files listed directly are then
        // recorded.
        entries = collectApks(dirsList);

        if (entries != null)
            entriesList.addAll(entries);

        // prepare not scanned results
        for (String apk : entriesList) {
            addNotScannedApk(apk);
        }
    }


    /**
     * Iterative depth-first walk over canonical paths. Canonical paths resolve symlinks, so a link
     * back into an already visited or queued folder yields a known path and is not pushed again,
     * which stops loops. Results go into a set, so an APK reached twice is counted once. Returns
     * null as soon as the task is cancelled.
     */
    @SuppressLint("DefaultLocale")
    private Collection<String> collectApks(Collection<File> dirs) {
        if (dirs == null)
            return null;

        Set<String> apks = new HashSet<>();

        Set<String> visiteds = new HashSet<>();
        Stack<String> stack = new Stack<>();
        for (File dir : dirs) {
            try {
                stack.add(dir.getCanonicalPath());
            } catch (IOException ex) {
                BDUtils.logDebugError(null, "ScanSDK - Scanner - getAPKsFromDir: " + ex.toString());
            }
        }

        while (!stack.empty()) {
            if (isCancelled())
                return null;

            String dir = stack.pop();
            visiteds.add(dir);
            File apkDir = new File(dir);
            if (!apkDir.exists())
                continue;
            String[] entries = apkDir.list();
            if (entries == null)
                continue;

            for (String entryName : entries) {
                try {
                    if (isCancelled())
                        return null;

                    File entry = new File(dir, entryName);
                    String entryPath = entry.getCanonicalPath();

                    // This canonical path is always skipped, along with entries that vanished
                    // between listing and checking.
                    if (entryPath.equals("/storage/emulated/legacy") || !entry.exists()) {
                        continue;
                    }

                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - lastPublishTime > 300) {
                        BDUtils.reportMessage(BDFalxService.getReporter(),
                                String.format("FalxScanningThread reqId %d, progressType %d, package %s, progress %d",
                                requestId, 1, entryPath, -1));
                        publishProgress(1, entryPath, -1, 0);
                        lastPublishTime = currentTime;
                    }

                    // A directory already visited or still on the stack is skipped. A second route
                    // to the same folder therefore adds no work.
                    if (entry.isDirectory()) {
                        if (!visiteds.contains(entryPath) && !stack.contains(entryPath)) {
                            stack.push(entryPath);
                        }
                    } else if (entry.getName().toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
                        apks.add(entryPath);
                    }
                } catch (IOException ex) {
                    BDUtils.logDebugError(null, "ScanSDK - Scanner - getAPKsFromDir: " + ex.toString());
                }
            }
        }
        return apks;
    }

    /**
     * Returns only apps without FLAG_SYSTEM, so updated system apps, which keep that flag, are
     * excluded too. Any exception gives null, which callers turn into a -319 error.
     */
    private ArrayList<String> listInstalledPackages() {
        ArrayList<String> packages = new ArrayList<>();
        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : apps) {
                if (0 != (appInfo.flags & ApplicationInfo.FLAG_SYSTEM))
                    continue;
                packages.add(appInfo.packageName);
            }
        } catch (Exception e) {
            packages = null;
        }
        return packages;
    }

    /**
     * Builds a settings array parallel to scanPaths: entry i is the metaInformation JSON of the
     * record for path i, or "{}". Storage APKs never get metadata, so they always receive "{}".
     * Split paths must already be in results, which is why phase 6 adds them first.
     */
    private String[] buildScanSettings(String[] scanPaths) {
        JSONObject emptySettings = new JSONObject();

        String defaultSettings = emptySettings.toString();

        String[] scanSettings = new String[scanPaths.length];

        for (int i = 0, n = scanPaths.length; i < n; ++ i) {
            String filePath = scanPaths[i];

            ResultInfo record = results.get(filePath);
            scanSettings[i] = null;
            if (record != null && record.metaInformation != null) {
                scanSettings[i] = record.metaInformation.toString();
            }
            if (scanSettings[i] == null) {
                scanSettings[i] = defaultSettings;
            }
        }

        return scanSettings;
    }

    // this is a separate function for safe exception guarding
    private void initEngine() throws UnsatisfiedLinkError, BDAVException {
        // Measures the cost of a back-to-back pair of clock reads before timing the real init.
        long s1 = SystemClock.elapsedRealtime();
        timerOverheadMillis = SystemClock.elapsedRealtime() - s1;

        long s2 = SystemClock.elapsedRealtime();

        // Modules are initialized before sdk.init. Both run inside the caller's try, so either can
        // trigger the revert.
        Module.Factory.initializeModules();

        sdk.init(avDbFilesPath, avDbCachePath);

        initMillis = SystemClock.elapsedRealtime() - s2;
    }

    /**
     * Stops this task's own scanning and hands the request to the legacy scanner. If the engine
     * had reported progress on a file, that file's MD5 goes into the fallback report and into
     * revertScanner. currentFile is then cleared so a later revert cannot reuse it.
     */
    private void revertToLegacy(Throwable err, LinkedHashMap<String, ResultInfo> resultsList) {
        BDUtils.logDebugDebug(TAG, "reverting to LEGACY scanner on error. saving decision for future scans.");

        String md5 = null;

        if (currentFile != null) {
            md5 = Hashing.md5File(currentFile);
            BDUtils.logDebugDebug(TAG, "Revert on file: " + currentFile + " with md5: " + md5);

            currentFile = null;
        }

        ScannerHelper.reportFallbackSync(context, sdk.getBDCoreVersion(), err, md5, BDFalxService.getReporter());

        // Sends the sPackage of every record; for file records that is the file path itself.
        ArrayList<String> packages = new ArrayList<>(resultsList.size());
        for (ResultInfo ri : resultsList.values())
            packages.add(ri.sPackage);

        scanAccess.revertScanner(err, md5, packages, scanType);
    }

    /**
     * The queue holds exactly one slot per path handed to the legacy scanner. Each poll waits up
     * to 180 s, and a timed-out poll still uses up one poll but is not counted as received. The
     * wait is therefore bounded by paths * 180 s.
     */
    private void collectLegacyResults() {
        // The queue must exist before legacyScan is called, so results that come back at once
        // through queueLegacyResult have somewhere to go.
        legacyResultQueue = new ArrayBlockingQueue<>(legacyPaths.size());

        // hand the paths over to the legacy scanner
        scanAccess.legacyScan(legacyPaths);

        // collect results
        int i = 0;
        int received = 0;
        int toReceive = legacyPaths.size();
        BDUtils.logDebugDebug(TAG, "mPackagesToRevertV2 is not empty ! toReceive = " + toReceive);
        while (i < toReceive) {
            try {
                // block at most 180 seconds for legacy responses to come
                ResultInfo result = legacyResultQueue.poll(180, TimeUnit.SECONDS);
                if (result != null) {
                    ++ received;
                    // Results are matched by sPackage against results keys. A result that matches
                    // no key still counts as received but changes nothing.
                    ResultInfo message = results.get(result.sPackage);
                    if (message != null) {
                        int status = result.result;
                        if (status == 0) {
                            message.sThreatName = "clean";
                            message.result = 0;
                        } else {
                            String threatName = result.sThreatName;
                            if (threatName != null) {
                                message.sThreatName = threatName;
                            } else {
                                message.sThreatName = "malformed scan result";
                            }
                            message.result = status;
                        }

                        BDUtils.logDebugDebug(TAG, "Receive from legacy scan v2: " + message.toString());
                    }
                }
                // On InterruptedException this increment is skipped, so the same slot is polled
                // again.
                ++ i;
            } catch (InterruptedException e) {
                BDUtils.logDebugError(TAG, "Thread interrupted while taking result info");
            }
        }

        if (received != toReceive) {
            BDUtils.reportMessage(BDFalxService.getReporter(), "scan legacy finished after timeout: received = " + received + " toReceive = " + toReceive);
        }

        BDUtils.logDebugDebug(TAG, "Processed all legacy responses");
    }

    /**
     * Errors are only logged, so a failed stop request never ends the task by itself.
     */
    private void stopSdkScan() {
        try {
            // forward stop scan command to SDK
            if (sdk != null) {
                sdk.stopScan();
            }
        }
        catch (BDAVException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
        }
    }

    // ScanCallback methods
    @Override
    public byte[][] exchangeNimbusData(byte[][] querriesSerialized, byte[] extraData) {
        if (scanPhase == 5) {
            BDUtils.logDebugInfo(TAG, "aborted scan. ignoring other nimbus requests");
            return new byte[querriesSerialized.length][0];
        }

        if (isCancelled()) {
            stopSdkScan();
            return new byte[querriesSerialized.length][0];
        }

        byte[] qvers = CloudQuery.getProtocolId().getBytes();

        CloudResponse cloudResponse = CloudQuery.queryCloud(context, querriesSerialized,
                qvers, CloudQuery.getUserAgent(context));

        if (cloudResponse.statusCode != 200) {
            BDUtils.logDebugDebug(TAG, "aborting scan because of error(" +
                    cloudResponse.statusCode + "): " + cloudResponse.message);

            stopSdkScan();

            errorInfo = new ResultInfo();
            errorInfo.result = cloudResponse.statusCode;
            errorInfo.sThreatName = cloudResponse.message;

            scanPhase = 5;
        }

        return cloudResponse.responses;
    }

    // a negative value means newRecord should replace oldRecord
    int compareResults(ResultInfo oldRecord, ResultInfo newRecord) {
        // handle missing records
        if (oldRecord == null) {
            return newRecord == null ? 0 : -1;
        }
        if (newRecord == null) {
            return 1;
        }

        // ok, have both

        // prefer detections with finaldetection flag
        if (oldRecord.forceFinalDetection != newRecord.forceFinalDetection)
            return oldRecord.forceFinalDetection ? 1 : -1;

        // prefer real files over not scanned or file removed
        if (oldRecord.result < 0) {
            return (newRecord.result < 0) ? 0 : -1;
        }
        if (newRecord.result < 0) {
            return 1;
        }

        // statuses differ
        if (oldRecord.result != newRecord.result) {
            // CLEAN is the least specific status, prefer detections over it
            if (oldRecord.result == 0)
                return -1;

            // CLEAN is the least specific status, prefer detections over it
            if (newRecord.result == 0)
                return 1;

            // otherwise prefer the lower status value
            return newRecord.result - oldRecord.result;
        }

        // the same status, differs by name
        if (TextUtils.isEmpty(oldRecord.sThreatName))
            return TextUtils.isEmpty(newRecord.sThreatName) ? 0 : -1;

        if (TextUtils.isEmpty(newRecord.sThreatName))
            return 1;

        // With equal codes, the new name wins only if it sorts first. "B" over "A" gives a
        // positive value, so the old record is kept.
        return newRecord.sThreatName.compareTo(oldRecord.sThreatName);
    }


    @Override
    protected HashMap<String, ResultInfo> doInBackground(String... params) {
        
        startTime = SystemClock.elapsedRealtime();

        scannedCount = 0;
        detectedCount = 0;

        results = new LinkedHashMap<>();

        // collect APK's to scan
        BDUtils.logDebugDebug(TAG, "searching for apks to scan");

        Collection<String> entries;

        switch (scanType) {
            case 1: {
                addInstalledPackage(params[0]);
                break;
            }
            case 2:
            case 7: {
                addNotScannedApk(params[0]);
                break;
            }
            case 4: {

                // Without storage permission, nothing is collected and the result is the -318
                // error alone.
                if (!ScanUtils.hasStoragePermission(context)) {
                    return errorResults(-318);
                }

                if (ScanUtils.getStorageState() == 3) {
                    return errorResults(-310); //no point in scanning sdcard if no access is given.
                }

                entries = Scanner.getAllMountedPaths();

                scanPaths(entries);
                break;
            }
            case 6: {
                scanPaths(Arrays.asList(params));
                break;
            }
            case 3: {

                ArrayList<String> pnameList = listInstalledPackages();
                if (pnameList == null) { // null means the package list could not be read
                    results.clear();
                    errorInfo = new ResultInfo();
                    errorInfo.result = -319;
                    results.put("error", errorInfo);

                    return results;
                }

                scanPaths(pnameList);
                break;
            }
            case 5: {
                ArrayList<String> pnameList = listInstalledPackages();
                if (pnameList == null) { // null means the package list could not be read
                    results.clear();
                    errorInfo = new ResultInfo();
                    errorInfo.result = -319;
                    results.put("error", errorInfo);

                    return results;
                }

                scanPaths(pnameList);
                // Packages are collected before storage, so a storage APK at an installed
                // package's base path can be found and dropped below.
                scanPaths(Scanner.getAllMountedPaths());
                break;
            }
        }

        // add installed package results first
        results.putAll(packageResults);

        // add missing results
        results.putAll(missingFileResults);

        // remove from notScannedResults already detected packages or paths
        for (String skp : packageResults.keySet()) {
            // A storage APK whose path equals an installed base APK or a split is scanned only
            // once, as part of its package.
            notScannedResults.remove(skp);
        }

        // remove from notScannedResults (sdcard) paths already covered as splits
        for (String skp : splitResults.keySet()) {
            notScannedResults.remove(skp);
        }

        results.putAll(notScannedResults);

        // Taken after the merge and before split records are briefly added, so split paths never
        // get a position.
        orderedPaths = new ArrayList<>(results.keySet());

        scanDurationMillis = SystemClock.elapsedRealtime() - startTime;

        // Checked before the costly native init, so a cancel during collection skips the engine
        // entirely.
        if (isCancelled())
            return null;

        // Each init failure, native-library load error, engine exception or anything else, is
        // reverted the same way. Returning null means onPostExecute delivers nothing for this
        // task.
        try {
            BDUtils.logDebugDebug(TAG, "trying to init engine");
            initEngine();
        }
        catch (UnsatisfiedLinkError e) {
            BDUtils.logDebugError(TAG, "caught UnsatisfiedLinkError while initializing, reverting to old scanner ");
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            revertToLegacy(e, results);
            return null;
        }
        catch (BDAVException e) {
            BDUtils.logDebugDebug(TAG, "caught BDAVException(" + e.getCode() + ") while initializing, reverting to old scanner ");
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            revertToLegacy(e, results);
            return null;
        }
        catch (Throwable e) {
            BDUtils.logDebugDebug(TAG, "caught throwable on init. this is bad so revert to legacy ");
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            revertToLegacy(e, results);
            return null;
        }

        try {
            BDUtils.logDebugDebug(TAG, "starting scan with flags=" + scanFlags +
                    " parserLevel=" + parserLevel +
                    " for " + packageResults.size() + " apps (" + splitResults.size() + " splits)" +
                    " and " + notScannedResults.size() + " apks");

            // Storage files get "l" 2 for scan type 7 and 1 otherwise; installed packages get "l"
            // 0. A JSONException only logs, and the settings built so far are still sent.
            JSONObject sdcardScanSettings = new JSONObject();
            try {
                sdcardScanSettings.put("scanFlags", scanFlags);
                sdcardScanSettings.put("parserLevel", parserLevel);
                sdcardScanSettings.put("d", BDUtils.getDeviceIdLower(context, true));
                if (scanType == 7)
                    sdcardScanSettings.put("l", 2);
                else
                    sdcardScanSettings.put("l", 1);
            } catch (JSONException e)  {
                BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            }

            JSONObject installedScanSettings = new JSONObject();
            try {
                installedScanSettings.put("scanFlags", scanFlags);
                installedScanSettings.put("parserLevel", parserLevel);
                installedScanSettings.put("d", BDUtils.getDeviceIdLower(context, true));
                installedScanSettings.put("l", 0);
            } catch (JSONException e)  {
                BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            }

            // persistScanStarted and persistScanStopped bracket each engine session. The package
            // and split phases form one session, and the storage phase plus the legacy wait form a
            // second.
            ScannerHelper.persistScanStarted(context, sdk.getBDCoreVersion());

            // 1. scan installed packages
            if (packageResults.size() > 0) { // scan only if necessary

                // The phase is set before scanAPKs so scanProgress computes percentages for this
                // phase.
                scanPhase = 3;

                String[] filePaths = packageResults.keySet().toArray(new String[0]);

                String[] scanSettings = buildScanSettings(filePaths);

                BDUtils.logDebugDebug(TAG, "installedScanSettings: " + installedScanSettings);

                // The split step reads scanSplits from these records right after this call, so
                // their verdicts must be in place when it returns.
                sdk.scanAPKs(filePaths, scanSettings, installedScanSettings.toString(), this);

                BDUtils.logDebugDebug(TAG, "base scans done");
            }


            if (scanPhase != 5 && ! isCancelled()) {

                if (!packageResults.isEmpty()) {
                    scanPhase = 6;

                    // Keeps a split only if its base record exists and the engine's verdict set
                    // "splits". Otherwise scanning the split could not change the package verdict.
                    for (Iterator<String> i = splitResults.keySet().iterator(); i.hasNext(); ) {
                        String split = i.next();
                        String installedGranduStyle = splitToPackage.get(split);

                        ResultInfo pkgResult = packageResults.get(installedGranduStyle);

                        if (null == pkgResult || !pkgResult.scanSplits) {
                            // remove splits for not detected packages or no reason to detect splits (since detection will not change)
                            i.remove();
                        }
                    }

                    if (!splitResults.isEmpty()) {
                        BDUtils.logDebugDebug(TAG, "will scan " + splitResults.size() + " splits");

                        // temporary save results of splits
                        results.putAll(splitResults);

                        try {
                            String[] filePaths = splitResults.keySet().toArray(new String[0]);

                            String[] scanSettings = buildScanSettings(filePaths);

                            BDUtils.logDebugDebug(TAG, "installedScanSettings: " + installedScanSettings);

                            sdk.scanAPKs(filePaths, scanSettings, installedScanSettings.toString(), this);
                        } finally {
                            // remove results again
                            results.keySet().removeAll(splitResults.keySet());
                        }

                        BDUtils.logDebugDebug(TAG, "splits scan done");

                        // handle results
                        for (Map.Entry<String, ResultInfo> splitEntry : splitResults.entrySet()) {
                            ResultInfo splitResult = splitEntry.getValue();
                            String installedGranduStyle = splitToPackage.get(splitEntry.getKey());

                            ResultInfo pkgResult = packageResults.get(installedGranduStyle);
                            if (pkgResult == null || !pkgResult.scanSplits) {
                                // should never occur
                                continue;
                            }

                            // combine results
                            if (compareResults(pkgResult, splitResult) < 0) {
                                pkgResult.result = splitResult.result;
                                pkgResult.sThreatName = splitResult.sThreatName;
                                pkgResult.forceFinalDetection = splitResult.forceFinalDetection;
                            }
                        }
                    }
                }
            }

            ScannerHelper.persistScanStopped(context);

            // check if base scan error occurred
            if (scanPhase == 5) {
                results.clear();
                if (packageResults.size() > 0) {
                    ResultInfo firstResult = packageResults.values().iterator().next();
                    errorInfo.sPackage = firstResult.sPackage;
                    errorInfo.sPath = firstResult.sPath;
                }
                results.put("error", errorInfo);

                return results;
            }

            // 2. quit immediately if canceled by external agents
            if (isCancelled())
                return null;

            // 3. scan SD card
            ScannerHelper.persistScanStarted(context, sdk.getBDCoreVersion());

            // Runs only after the package phases, so the progress formula already counts packages
            // and splits as 100 % done.
            if (notScannedResults.size() > 0) {

                scanPhase = 4;

                String[] filePaths = notScannedResults.keySet().toArray(new String[0]);

                String[] scanSettings = buildScanSettings(filePaths);

                BDUtils.logDebugDebug(TAG, "sdcardScanSettings: " + sdcardScanSettings);

                sdk.scanAPKs(filePaths, scanSettings, sdcardScanSettings.toString(), this);
            }

            // 4. wait legacy scan results if any
            if (!legacyPaths.isEmpty()) {
                collectLegacyResults();
            }

            ScannerHelper.persistScanStopped(context);

            // An abort during the storage phase yields the error entry without package or path
            // fields.
            if (scanPhase == 5) {
                results.clear();
                results.put("error", errorInfo);

                return results;
            }
        }
        catch (BDAVException | UnsatisfiedLinkError e) {
            // on scanner failure fall back to the legacy engine
            BDUtils.logDebugDebug(TAG, "caught " + e.getClass().getSimpleName() + " while scanning, reverting to old scanner");
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            revertToLegacy(e, results);

            ScannerHelper.persistScanStopped(context);

            return null;
        }

        return results;
    }

    @Override
    protected void onCancelled() {
        BDUtils.logDebugDebug(TAG, "cancelling scan with FALX. callback=" + scanAccess);
        if (scanAccess != null) {
            ArrayList<ResultInfo> messages = new ArrayList<>();
            ResultInfo message = new ResultInfo();
            message.result = -308;
            messages.add(message);

            BDUtils.reportMessage(BDFalxService.getReporter(), String.format("Scan cancelled for requestId = %d", requestId));
            scanAccess.ResponseScanFinished(messages);
            scanAccess.startUpload();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        BDUtils.logDebugDebug(TAG, "onProgressUpdate " + values[1] + ", percent=" + values[2]);
        if (scanAccess != null) {
            int currentIndex = (int)values[3];
            int total = packageResults.size() + notScannedResults.size();
            if (progressRate == 0) {
                scanAccess.ResponseScanInProgress(currentIndex, total);
                scanAccess.ResponseScanInProgress((int)values[0], (String)values[1], (int)values[2]);
            }
            else {
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastProgressTime >= 1000 / progressRate) {
                    scanAccess.ResponseScanInProgress(currentIndex, total);
                    scanAccess.ResponseScanInProgress((int)values[0], (String)values[1], (int)values[2]);
                    lastProgressTime = currentTime;
                }
            }
        }
    }

    private long packagesScanMillis = 0;
    private long splitsScanMillis = 0;
    private long sdcardScanMillis = 0;

    private int scannedCount = 0;
    private int detectedCount = 0;

    /**
     * Called from outside this task with legacy verdicts. put blocks while the queue is full; its
     * capacity equals the number of legacy paths.
     */
    void queueLegacyResult(ResultInfo resultInfo) {
        try {
            if (legacyResultQueue == null) {
                // should never occur
                BDUtils.reportError(BDFalxService.getReporter(), new NullPointerException("mLegacyResultsQueue is null - Attempt to invoke interface method 'void java.util.concurrent.BlockingQueue.put(java.lang.Object)' on a null object reference"));
            }
            else {
                legacyResultQueue.put(resultInfo);
            }
        } catch (InterruptedException e) {
            BDUtils.logDebugError(TAG, "Thread interrupted while putting result info");
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, ResultInfo> messages) {
        if (messages != null && scanAccess != null) {
            BDUtils.reportMessage(BDFalxService.getReporter(), String.format("Scan finished for requestId = %d", requestId));
            scanAccess.ResponseScanFinished(new ArrayList<>(messages.values()));
            scanAccess.startUpload();
        }
    }

    // ScanCallback methods
    @Override
    public void reportResult(byte[] bytes) {
        if (scanPhase == 5 || isCancelled()) { // no need to process scan result so return quickly
            BDUtils.logDebugInfo(TAG, "aborted scan. ignoring results");
            return;
        }

        // Decodes with the platform default charset, which is UTF-8 on Android.
        String resultStr = new String(bytes);

        // resultStr is a JSON object with the scanned path and its verdict or error
        BDUtils.logDebugDebug(TAG, "result:" + resultStr);

        try {
            JSONObject scanResult = new JSONObject(resultStr);
            String packageOrPath = scanResult.optString("path", null);
            if (null == packageOrPath) {
                BDUtils.logDebugError(TAG, "malformed scan result: " + resultStr);
                return;
            }

            ResultInfo message = results.get(packageOrPath);
            if (message == null) { // if file not found, return immediately
                BDUtils.logDebugDebug(TAG, "reportResult gave me a bogus path");
                return;
            }

            JSONObject verdict = scanResult.optJSONObject("verdict");
            if (verdict == null) {
                message.result = -302;
                JSONObject error = scanResult.optJSONObject("error");
                if (error != null) {
                    message.sThreatName = error.optString("message", "malformed scan result");
                }
            }
            else {
                if (verdict.optBoolean("legacy", false)) {
                    BDUtils.logDebugDebug(TAG, packageOrPath + " is for LEGACY SCAN");
                    legacyPaths.add(packageOrPath);
                    return;
                }

                // Missing fields fall back to defaults: code 255 before conversion, "malformed
                // scan result" as the name, and false for splits and tromf. "snd" counts only when
                // its value is exactly 1.
                int scanCode = verdict.optInt("code", 255);
                message.result = ScanServerUtils.convertToScanStatus(scanCode);
                message.sThreatName = verdict.optString("message", "malformed scan result");
                if (verdict.has("snd")) {
                    BDUtils.logDebugDebug(TAG, "you've got mail to send");
                }
                message.snd = verdict.optInt("snd", 0) == 1;
                message.scanSplits = verdict.optBoolean("splits", false);
                message.forceFinalDetection = verdict.optBoolean("tromf", false);
                scanAccess.addUploadRecord(message);
            }
        }
        catch (JSONException e) {
            BDUtils.logDebugError(TAG, "exception in reportResult, resultString=" + resultStr);
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
        }
    }

    // called by the SDK for each scanned file; the first argument is not used
    @Override
    public void scanProgress(String ignored, String path, int percentCurrent) {
        // the progress callback is also used to stop a cancelled scan
        if (isCancelled()) {
            // There is no return after the stop request, so the progress for this file is still
            // published.
            stopSdkScan();
        }

        if (scanPhase == 5) { // no need to process scan progress so return quickly
            BDUtils.logDebugInfo(TAG, "aborted scan. ignoring other progress callbacks");
            return;
        }

        int packagesCount = packageResults.size();
        packagesCount += splitResults.size();
        packagesCount += notScannedResults.size();
        // The count is at least 1, so dividing by it below can never be a division by zero.
        packagesCount = Math.max(1, packagesCount);

        // indexOf returns -1 for paths not in orderedPaths, such as splits, so they get position
        // 0. progressIndex then keeps the previous position.
        int currentIndex = orderedPaths.indexOf(path) + 1;

        float percentTotal = 0;

        if (scanPhase == 3) { // installed packages phase
            percentTotal = 0 + (float) percentCurrent * packageResults.size();
        }
        else if (scanPhase == 6) {
            // Example: 4 packages, 2 splits and 4 storage APKs give a count of 10. Splits at 50 %
            // give (400 + 50 * 2) / 10 = 50; the package phase at 50 % would give 50 * 4 / 10 =
            // 20.
            percentTotal = 0 + packageResults.size() * 100 + (float) percentCurrent * splitResults.size();
        }
        else { // storage phase
            percentTotal = 0 + packageResults.size() * 100 + splitResults.size() * 100 + (float) percentCurrent * notScannedResults.size();
        }

        //compute average out of all scanned phases
        percentTotal = percentTotal / packagesCount;

        progressIndex = Math.max(progressIndex, currentIndex);

        // Split paths are in results during phase 6, so they publish under their package's name.
        // Paths the engine reports but results lacks are not published.
        ResultInfo resultInfo = results.get(path);

        if (resultInfo != null) {
            BDUtils.reportMessage(BDFalxService.getReporter(),
                    String.format(Locale.ENGLISH, "FalxScanningThread reqId %d, progressType %d, package %s, progress %d",
                    requestId, 2, resultInfo.sPackage, (int)percentTotal));

            publishProgress(2, resultInfo.sPackage, (int) percentTotal, progressIndex); // progress rate is limited in onProgressUpdate
        }

        // remember the file for the fallback report
        currentFile = path;

        BDUtils.logDebugDebug(TAG, "scanProgress file=" + path + ", percent=" + percentCurrent + ", total=" + percentTotal);
    }
}
