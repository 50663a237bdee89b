/*
 * Runs a malware scan in the background by turning package names and file paths into APK entries,
 * hashing each one and asking a cloud service about them in batches of 300. doInBackground picks
 * targets by scan type, collectPackages resolves them (walking directories through findApks), and
 * scanPackages sets aside entries that already failed before handing each batch to scanBatch. A
 * batch has two rounds: sendFirstRequests writes a short hash request per package into
 * requestCache, handleResponse and parseResponse turn the answer into results, and packages left
 * at status 100 get a detailed report from fillReport in sendSecondRequests. Every phase appends
 * to one shared results list and keeps the package list in the order its lines were sent, because
 * answers are matched by index. Progress flows through publishProgress to onProgressUpdate, and
 * the final list reaches scanAccess in onPostExecute, or a single -308 result does in onCancelled.
 */
package com.lantavia.scanner.server;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.lantavia.scanner.CustomizableAsyncTask;
import com.lantavia.scanner.PackageType;
import com.lantavia.scanner.ResultInfo;
import com.lantavia.scanner.ScanLog;
import com.lantavia.scanner.Scanner;
import com.lantavia.scanner.ScanUtils;

import app.cloud.Hashing;
import app.ralvorio.CloudQuery;
import time.Clock;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class LegacyScanner extends CustomizableAsyncTask<Void, Object, List<ResultInfo>>
{
    private static final String TAG = Scanner.class.getSimpleName();

    /**
     * Receives progress, the final results and the upload records made in parseResponse.
     */
    private BDScanService.IScanAccess scanAccess;
    /**
     * Chooses the targets in doInBackground (3 installed apps, 4 storage roots, 5 both) and, for
     * non-installed files, the "l" value in buildRequest, which is 2 under type 7.
     */
    private int scanType;
    /**
     * Starts as a copy of params.packages; doInBackground adds installed package names and storage
     * roots to it before scanning.
     */
    private List<String> targets = null;
    /**
     * Number of entries collectPackages added, including ones that already carry an error status;
     * onProgressUpdate uses it as the total for the progress metric.
     */
    private int packageCount = 0;

    /**
     * Maximum progress callbacks per second for states other than 3; 5 gives a minimum gap of
     * 1000/5 = 200 ms, and zero turns throttling off.
     */
    private int updateRate;
    /**
     * Holds the request bodies of the current batch in slot 1 (first round) and slot 2 (second
     * round); scanPackages clears it after every batch.
     */
    private RequestCache requestCache;
    /**
     * Clock time of the last throttled update that was forwarded.
     */
    private long lastProgressTime = 0;
    /**
     * Lowercase device id, sent as "d" in both kinds of request.
     */
    private String deviceIdMd5;
    private final Context context;
    private PackageManager packageManager = null;

    /**
     * Copies the request parameters; params.packages may be null, which leaves targets empty until
     * doInBackground adds to it.
     */
    LegacyScanner(Context context, ScanRequestParams params, BDScanService.IScanAccess scanAccess)
    {
        this.context = context;
        this.scanAccess = scanAccess;
        scanType = params.scanType;
        packageManager = context.getPackageManager();
        targets = new ArrayList<>();
        if (params.packages != null)
        {
            targets.addAll(params.packages);
        }
        updateRate = 5;
        requestCache = new RequestCache();

        deviceIdMd5 = BDUtils.getDeviceId(context, true).toLowerCase(Locale.ENGLISH);

        // The scan log is set up only in debug builds, the same condition under which
        // onPostExecute writes to it.
        if (BDUtils.debug)
        {
            ScanLog.init(context);
        }
    }

    /**
     * Compacts a list after the phases that null out slots instead of removing them, so indexes
     * stay fixed while a loop is still running.
     */
    private static void removeNulls(ArrayList<PackageType> list)
    {
        for (Iterator<PackageType> iterator = list.iterator(); iterator.hasNext();)
            if (iterator.next() == null)
                iterator.remove();
    }

    /**
     * Turns each reference into a PackageType: a string containing the file separator is a path,
     * anything else an installed package name. Missing paths get -305 and unknown packages -301
     * but are still added so scanPackages reports them; regular files not ending in .apk are
     * dropped without a result, and directories are gathered and walked afterwards through
     * findApks. Returns null if cancelled midway, and every added entry raises packageCount.
     */
    @SuppressLint("InlinedApi")
    private List<PackageType> collectPackages(List<String> references)
    {
        List<PackageType> pkgs = new ArrayList<>();

        ArrayList<File> directories = new ArrayList<>();

        for (int i = 0; i < references.size(); ++i)
        {
            if (isCancelled())
            {
                return null;
            }
            String pkg = references.get(i);
            PackageType pt = new PackageType();

            if (pkg.contains(File.separator))
            {
                // The broadcast asks for the permission but does not stop the scan; the path is
                // examined anyway.
                if (!ScanUtils.hasStoragePermission(context))
                {
                    BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
                }
                pt.bIsInstalledApp = false;

                File applicationFile = new File(pkg);
                if (!applicationFile.exists()) {
                    pt.sStatus = -305;
                    pt.sName = pkg;
                    pkgs.add(pt);
                    ++packageCount;
                } else if (applicationFile.isFile()) {
                    if (applicationFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
                        pt.sName = pkg;
                        pt.apkPath = applicationFile.getPath();
                        pkgs.add(pt);
                        ++packageCount;
                    }
                } else {
                    directories.add(applicationFile);
                }

            } else {
                // State 1 with a fraction of -1 marks the collection phase; onProgressUpdate
                // counts it as no packages scanned.
                publishProgress(1, pkg, -1f, 0);
                pt.bIsInstalledApp = true;
                pt.sName = pkg;

                try {
                    // Only the base APK path is needed here; the status stays 0 when the lookup
                    // succeeds.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
                    if (pi == null)
                        pt.sStatus = -301; //invalid package
                    else
                        pt.apkPath = pi.applicationInfo.sourceDir;
                }catch (PackageManager.NameNotFoundException ignored)
                {
                    pt.sStatus = -301;
                }
                pkgs.add(pt);
                ++packageCount;
            }
        }
        //--> explore directories
        List<String> ret = findApks(directories.toArray(new File[directories.size()]));
        // Directory results arrive as canonical paths with no status, so all of them go to the
        // server; ret is null only when the walk was cancelled.
        if(ret!=null){
            for (int i = 0; ret !=null && i < ret.size(); ++i){
                if (isCancelled())
                {
                    return null;
                }
                String s = ret.get(i);
                PackageType pt = new PackageType();
                pt.bIsInstalledApp = false;
                pt.sName = s;
                pt.apkPath = s;
                pkgs.add(pt);
                ++packageCount;
            }
        }
        return pkgs;
    }

    /**
     * Maps the server's status_code to a local scan status; a missing or non-integer code gives
     * -307.
     */
    private static int getScanStatus(JSONObject data)
    {
        int result = -307;
        try {result = ScanServerUtils.convertToScanStatus(data.getInt("status_code"));} catch (JSONException ignored) {}
        return result;
    }

    /**
     * Builds the detailed second-round report in pkg.jsnMandH, first from the APK file and, for an
     * installed app whose APK gave nothing, from its PackageInfo with permissions and components.
     * Relies on buildRequest having run in the first round, since it reuses pkg.certificateHashes
     * and pkg.fileMD5 set there. Returns false when no report could be built or an installed app
     * has no APK path, and sendSecondRequests then reports -303.
     */
    @SuppressLint("WrongConstant")
    private boolean fillReport(PackageType pkg)
    {
        JSONArray jsncs = null;
        PackageManager pm = context.getPackageManager();
        if (pkg == null)
        {
            return false;
        }
        try
        {
            pkg.jsnMandH = ManifestHashHelper.buildFromApk(pkg.apkPath, pkg.fileMD5, pkg.bIsInstalledApp);
            if ((pkg.jsnMandH == null) && pkg.bIsInstalledApp)
            {
                PackageInfo pi =
                        context.getPackageManager().getPackageInfo(pkg.sName, PackageManager.GET_PERMISSIONS
                                | PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
                pkg.jsnMandH = ManifestHashHelper.buildFromPackageInfo(pi, pkg.fileMD5);
            }

            // An installed app without an APK path is refused even when a report was built from
            // its PackageInfo.
            if ((pkg.jsnMandH == null) || (pkg.bIsInstalledApp && (pkg.apkPath == null)))
            {
                return false;
            }

            if (BDUtils.isLogEnabled())
                pkg.jsnMandH.put("_benchmarking", 1);

            // Same device id and version fields as the first-round request.
            pkg.jsnMandH.put("d", deviceIdMd5);
            pkg.jsnMandH.put("v", 200);

            if (pkg.bIsInstalledApp)
            {
                pkg.jsnMandH.putOpt("is", ScanServerUtils.getInstallSource(context, pkg.sName)); //installer source
                pkg.jsnMandH.putOpt("it", ScanServerUtils.getInstallTime(pm, pkg.sName)); //install timestamp
                pkg.jsnMandH.putOpt("ut", ScanServerUtils.getUpdateTime(pm, pkg.sName)); //last update timestamp
            }
            // These hashes were computed in buildRequest; null there leaves "c" out.
            jsncs = pkg.certificateHashes;
            if (jsncs != null)
                pkg.jsnMandH.putOpt("c", jsncs); //certificate hashes

            return true;

        }catch (JSONException | PackageManager.NameNotFoundException e) {
            BDUtils.logDebugError(TAG, "Exception ERROR: " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Walks the given directories depth first and returns every file whose name ends in .apk,
     * case-insensitively, as canonical paths. Returns null when cancelled, so a null means the
     * walk was abandoned; the order of the returned list is not defined because it comes from a
     * HashSet.
     */
    private List<String> findApks(File[] startPoints)
    {
        if (startPoints == null)
        {
            return null;
        }

        // stacked holds directories already listed and ret the APKs found; comparing canonical
        // paths lets a directory reached through two links be listed once.
        HashSet<String> ret = new HashSet<>(), stacked = new HashSet<>();// to avoid duplicates
        Stack<String> stack = new Stack<>();
        for (File sp : startPoints)
        {
            try
            {
                // A start point whose canonical path cannot be resolved is logged and skipped.
                stack.add(sp.getCanonicalPath());
            } catch (IOException e)
            {
                BDUtils.logDebugError(TAG, "ScanSDK - Scanner - GetAPKsFromDir: " +
                        e.toString());
            }
        }

        while (!stack.empty()) // DFS
        {
            if (isCancelled())
            {
                return null;
            }
            String currentPath = stack.pop();
            stacked.add(currentPath);
            File currentDirectory = new File(currentPath);
            if (!currentDirectory.exists())
            {
                continue;
            }

            File[] dirContents = currentDirectory.listFiles();
            if (dirContents == null)
            {
                continue;
            }
            for (File entry : dirContents)
            {
                try
                {
                    String path = entry.getCanonicalPath();
                    // Anything under this canonical prefix is skipped, files and directories
                    // alike.
                    if(path.startsWith("/storage/emulated/legacy"))
                    {
                        continue;
                    }
                    // Every visited entry reports progress state 1, which onProgressUpdate
                    // throttles.
                    publishProgress(1, path, -1f, 0);
                    File entryInfo = new File(path);

                    if (isCancelled())
                    {
                        return null;
                    }

                    if (entryInfo.exists())
                    {
                        if (entryInfo.isDirectory())
                        {
                            // Checking both sets keeps a directory from being pushed again while
                            // it is already listed or still waiting on the stack.
                            if (!stacked.contains(path) && !stack.contains(path))
                            {
                                stack.push(path);
                            }
                        }
                        else
                        { // just a file
                            if (entryInfo.getName().toLowerCase(Locale.ENGLISH).endsWith(".apk") &&
                                    entryInfo.exists())
                            {
                                ret.add(path);
                            }
                        }
                    }
                } catch (IOException e)
                {
                    BDUtils.logDebugError(TAG, "ScanSDK - Scanner - GetAPKsFromDir: " +
                            e.toString());
                }
            }
        }

        return new ArrayList<>(ret);
    }

    /**
     * Hashes each package, writes one request line per package into slot 1 of the cache and
     * reports progress from 0 to 0.7 of the batch, so i=150 of 300 gives 0.35. Returns 0 when
     * lines were written and closed, -1 when no package produced a line, -308 when cancelled and
     * -312 on a cache write error; on the last two the list may still hold nulled slots, which
     * failRemaining skips.
     */
    private int sendFirstRequests(ArrayList<ResultInfo> results, ArrayList<PackageType> pkgs,
                                  RequestCache requestCache, int batch)
    {
        int noLines = 0;
        int nrPackages = pkgs.size();
        for (int i = 0; i < nrPackages; ++i)
        {
            if (isCancelled())
            {
                return -308;
            }
            ResultInfo ri;

            PackageType pt = pkgs.get(i);
            ri = new ResultInfo();
            ri.sPackage = pt.sName;

            float progress = (float) i / nrPackages * 0.7f;
            publishProgress(2, pt.sName, progress, batch);
            pt.fileMD5 = Hashing.md5File(pt.apkPath);
            // Installed apps are sent even when hashing failed; a file whose hash came back as
            // "digesterror" is finished here with -310 if the storage state is 3, otherwise -303.
            if (pt.bIsInstalledApp || !pt.fileMD5.equals("digesterror"))
            {
                JSONObject obj = buildRequest(context, pt);

                boolean success = requestCache.appendLine(1, ScanServerUtils.encapsulateRequestForBatchMode(obj));
                if (!success)
                {
                    BDUtils.logDebugError(TAG, "cache write error on first request");
                    return -312;
                }
                ++noLines;
            } else
            {
                if(ScanUtils.getStorageState() == 3)
                    ri.result = -310;
                else ri.result = -303;

                BDUtils.logDebugDebug("LOG_TRACE",ri.toString());
                pt.sStatus = ri.result;
                results.add(ri);
                // Nulling instead of removing keeps i valid; removeNulls then leaves pkgs in the
                // same order as the lines written, which parseResponse depends on.
                pkgs.set(i, null);
            }
        }
        removeNulls(pkgs);

        // The request is closed only when it has lines; a batch with none skips the server
        // entirely.
        if (noLines > 0)
        {
            boolean success = requestCache.closeRequest(1);
            if (!success)
            {
                BDUtils.logDebugError(TAG, "cache write error on closing first request");
                return -312;
            }
        }
        else
        {
            return -1;
        }

        return 0;
    }

    /**
     * Builds the short first-round request: version, device id, file hash, a location flag "l" (0
     * installed app, 2 file under scan type 7, 1 other file) and install data for installed apps.
     * Also stores the certificate hashes on pkg for fillReport. A JSONException is swallowed, so
     * the request is returned with only the fields set before it.
     */
    private JSONObject buildRequest(Context context, PackageType pkg)
    {
        PackageManager pm = context.getPackageManager();
        JSONObject request = new JSONObject();

        JSONArray jsncsHashes = null;
        try
        {
            if (BDUtils.isLogEnabled()) {
                request.put("_benchmarking", 1);
            }
            request.put("v", 200);
            request.put("d", deviceIdMd5);
            request.put("h", pkg.fileMD5);
            if (pkg.bIsInstalledApp)
            {
                request.put("l", 0);
                request.putOpt("is", ScanServerUtils.getInstallSource(context, pkg.sName)); //installer source
                request.putOpt("it", ScanServerUtils.getInstallTime(pm, pkg.sName)); //install timestamp
                request.putOpt("ut", ScanServerUtils.getUpdateTime(pm, pkg.sName)); //last update timestamp
            }
            else if (scanType == 7)
            {
                request.put("l", 2);
            }
            else
            {
                request.put("l", 1);
            }
            jsncsHashes = ScanServerUtils.getHashSignature(pkg.apkPath);
            pkg.certificateHashes = jsncsHashes;
            if (jsncsHashes != null)
            {
                request.putOpt("c", jsncsHashes); //certificate hashes
            }

        }
        catch (JSONException ignored){}
        return request;
    }

    /**
     * Only packages that the first answer left at status 100 get the detailed report. Those at 255
     * were already reported by parseResponse. This phase covers 0.8 to 0.9 of a batch: i=150 of 300 gives
     * 0.85.
     */
    private int sendSecondRequests(ArrayList<ResultInfo> results, ArrayList<PackageType> pkgs,
                                   RequestCache requestCache, int batch){
        int no_lines = 0;
        for (int i = 0; i < pkgs.size(); i++)
        {
            if (isCancelled())
            {
                return -308;
            }
            PackageType pt = pkgs.get(i);
            // After a successful first parse pkgs holds only status-100 packages, so each one is
            // handled here; after a failed one it is empty and the method returns -1.
            if (100 == pt.sStatus)
            {
                float progress = 0.8f + (0.1f * i / pkgs.size()); //against the total progress bar; 80 to first answer+10 total
                publishProgress(3, null, progress, batch);
                if (fillReport(pt))
                {
                    boolean res = requestCache.appendLine(2, ScanServerUtils.encapsulateRequestForBatchMode(pt.jsnMandH));
                    if (!res)
                    {
                        BDUtils.logDebugError(TAG, "cache write error on second request");
                        return -312;
                    }
                    ++no_lines;
                }
                else
                {
                    // A report that could not be built finishes the package with -303 and drops
                    // it, so the second answer stays aligned with the lines sent.
                    ResultInfo ri = new ResultInfo();
                    ri.sPackage = pt.sName;
                    ri.result = -303;
                    ri.md5 = pt.fileMD5;
                    results.add(ri);
                    pkgs.set(i, null);
                }
            }
        }
        removeNulls(pkgs);

        if (no_lines > 0)
        {
            boolean res = requestCache.closeRequest(2);
            if (!res)
            {
                BDUtils.logDebugError(TAG, "cache write error on closing second request");
                return -312;
            }
        }
        else
        {
            // -1 also follows a failed first response, because failRemaining emptied pkgs.
            return -1;
        }
        return 0;
    }

    /**
     * Entry i of the answer array is matched to pkgs.get(i), so pkgs must hold exactly the
     * packages whose lines were sent, in the same order. Status 100 keeps the package for the
     * second round. Status 255 makes it a final result of -307, and any other status makes it a
     * final result and an upload record; in both cases its slot is nulled.
     */
    private boolean parseResponse(String answerStr, ArrayList<ResultInfo> results,
                                  ArrayList<PackageType> pkgs){
        try
        {
            JSONArray answer = new JSONArray(answerStr);
            for (int i = 0; i < answer.length(); ++i)
            {
                JSONObject item = answer.getJSONObject(i);
                int status = item.getInt("status_code");
                if ((100 != status) && (255 != status))
                {
                    ResultInfo ri = new ResultInfo();
                    // set returns the replaced entry, so the package is read and its slot nulled
                    // in one step.
                    PackageType pt = pkgs.set(i, null);
                    ri.sPackage = pt.sName;
                    ri.md5 = pt.fileMD5;
                    applyStatus(item, ri);
                    // Only these final answers become upload records; statuses 255 and 100 do not.
                    scanAccess.addUploadRecord(ri);
                    BDUtils.logDebugDebug("LOG_TRACE",ri.toString());
                    results.add(ri);
                }
                else if (255 == status)
                {
                    ResultInfo ri = new ResultInfo();
                    PackageType pt = pkgs.get(i);
                    ri.sPackage = pt.sName;
                    ri.md5 = pt.fileMD5;
                    ri.result = -307;
                    pt.sStatus = status;
                    BDUtils.logDebugDebug("LOG_TRACE",ri.toString());
                    results.add(ri);
                    pkgs.set(i, null);
                }
                else
                {
                    pkgs.get(i).sStatus = status;
                }
            }
            // Compaction waits until the loop ends so that index i keeps pointing at the package
            // of answer entry i.
            removeNulls(pkgs);
            return true;

        }
        catch (JSONException e)
        {
            BDUtils.logDebugError(TAG, "ScanSDK - Scanner - ParseRequestAnswer: " +
                    Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Gives every non-null package left in pkgs a final result with the given status and empties
     * the list, so later phases of the batch see no packages. Nulls are skipped because callers
     * may stop before removeNulls runs.
     */
    private static void failRemaining(ArrayList<ResultInfo> results, ArrayList<PackageType> pkgs,
                                      int status)
    {
        for (PackageType pt : pkgs)
        {
            if (null != pt)
            {
                ResultInfo ri = new ResultInfo();
                ri.sPackage = pt.sName;
                ri.md5 = pt.fileMD5;
                ri.result = status;
                BDUtils.logDebugDebug("LOG_TRACE",ri.toString());
                results.add(ri);
            }
        }
        pkgs.clear();
    }

    /**
     * Runs both server rounds for one batch of up to 300 packages. Returns a non-null list only on
     * cancellation before the first send or when a request phase ends with -308 or -312, which
     * makes scanPackages stop and return everything gathered so far; null lets the next batch run.
     * A failed response is recorded by handleResponse through failRemaining and leaves pkgs empty,
     * so the second phase returns -1 and the batch ends with null.
     */
    private ArrayList<ResultInfo> scanBatch(ArrayList<ResultInfo> results, ArrayList<PackageType> pkgs, int batch)
    {
        int status = sendFirstRequests(results, pkgs, requestCache, batch);
        if (status == -1)
        {
            return null;
        }
        else if (status != 0)
        {
            failRemaining(results, pkgs, status);
            return results;
        }

        if (isCancelled())
        {
            failRemaining(results, pkgs, -308);
            return results;
        }
        else
        {
            // 0.7 marks the end of the first-round preparation; nothing is reported while the
            // first answer is awaited.
            publishProgress(3, null, 0.7f, batch);
        }

        BdCloudComm cloudComm = new BdCloudComm();
        cloudComm.setServerName(CloudQuery.getUserAgent(context));

        // The outcome of handleResponse is carried by pkgs and results: a failure leaves pkgs
        // empty.
        BdCloudCommResponse response = cloudComm.request(null, requestCache.getFirstRequest(), "application/x-multi-json");
        handleResponse(response, results, pkgs);

        status = sendSecondRequests(results, pkgs, requestCache, batch);
        if (status == -1)
        {
            return null;
        }
        else if (status != 0)
        {
            failRemaining(results, pkgs, status);
            return results;
        }

        // The value equals 0.8f + 0.1f in float arithmetic, the upper end of the second-round
        // range.
        publishProgress(3, null, 0.90000004f, batch);
        response = cloudComm.request(null, requestCache.getSecondRequest(), "application/x-multi-json");
        handleResponse(response, results, pkgs);
        // Second-round results are already in the shared list, so null is returned and the batch
        // counts as done.
        return null;
    }

    /**
     * A null response gives every remaining package -102. A non-200 HTTP code becomes the result
     * status of every remaining package as it stands.
     */
    private ArrayList<ResultInfo> handleResponse(BdCloudCommResponse response, ArrayList<ResultInfo> results, ArrayList<PackageType> pkgs)
    {
        if (null == response)
        {
            failRemaining(results, pkgs, -102);
            return results;
        }
        else
        {
            int responseCode = response.getHttpResponseCode();
            String strAnswer;
            if (HttpURLConnection.HTTP_OK != responseCode)
            { //STOP and set unfinished status to all packages
                failRemaining(results, pkgs, responseCode);
                return results;
            }
            else if (isCancelled())
            {
                failRemaining(results, pkgs, -308);
                return results;
            }
            else
            {
                strAnswer = response.getPlainTextResponse();
            }

            // A body that is not a JSON array of objects with an integer status_code fails every
            // remaining package with -307.
            boolean success = parseResponse(strAnswer, results, pkgs);
            if (!success)
            {
                failRemaining(results, pkgs, -307);
                return results;
            }
        }
        return null;
    }

    /**
     * Collects the packages, reports those that already failed, then scans the rest in batches of
     * 300 against one shared results list. Returns null when cancelled during collection or after
     * the batches, and a single result 0 with no package when nothing was collected.
     */
    private ArrayList<ResultInfo> scanPackages(List<String> pkgsName)
    {
        ArrayList<ResultInfo> results = new ArrayList<>();

        List<PackageType> packages = collectPackages(pkgsName);
        if (packages == null)
        {
            return null;
        }
        if (packages.isEmpty()){
            // there are no apks to be scanned -> create a result and return it
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.result = 0;
            resultInfo.sPackage = null;
            resultInfo.sThreatName = null;
            BDUtils.logDebugDebug("LOG_TRACE",resultInfo.toString());
            results.add(resultInfo);
            return results;
        }

        // Entries with a non-zero status (-301, -305) never reach the server and are reported as
        // they are.
        for (Iterator<PackageType> iterator = packages.iterator(); iterator.hasNext();)
        {
            PackageType element = iterator.next();
            if (element.sStatus != 0)
            {
                iterator.remove();

                ResultInfo ri;
                ri = new ResultInfo();
                ri.sPackage = element.sName;
                ri.result = element.sStatus;
                BDUtils.logDebugDebug("LOG_TRACE",ri.toString());
                results.add(ri);
            }
        }
        // Without a network every remaining package ends with -102 and no request is made.
        if (!BDUtils.isNetworkConnected(context))
        {
            for (Iterator<PackageType> iterator = packages.iterator(); iterator.hasNext();)
            {
                PackageType element = iterator.next();
                iterator.remove();

                ResultInfo ri;
                ri = new ResultInfo();
                ri.sPackage = element.sName;
                ri.result = -102;
                BDUtils.logDebugDebug("LOG_TRACE",ri.toString());
                results.add(ri);
            }
            return results;
        }


        ArrayList<PackageType> batchPackages = new ArrayList<>();
        int i = 0;
        // Batch indexes start at 0 and feed the progress metric; 650 packages make batches 0, 1
        // and 2 holding 300, 300 and 50.
        for (int batch = 0; i < packages.size(); batch++)
        {
            // one batch request
            batchPackages.clear();
            for (int count = 0; count < 300 && i < packages.size(); count++, i++)
            {
                PackageType packageType = packages.get(i);
                batchPackages.add(packageType);
            }
            ArrayList<ResultInfo> res = scanBatch(results, batchPackages,batch);
            // Clearing after each batch keeps lines of one batch out of the next batch's requests.
            requestCache.clear();
            if (res != null)
            {
                return res;
            }
        }
        if (isCancelled())
        {
            return null;
        }

        return results;
    }

    /**
     * Copies the server verdict into ri: statuses 1, 2, 4 and 8 also take the threat name from
     * status_message, and every other status is copied as it is. snd is true only for the value 1,
     * and a missing value gives false.
     */
    private static void applyStatus(JSONObject jsonObject, ResultInfo ri)
    {
        if (ri == null || jsonObject == null)
        {
            return;
        }

        int status = getScanStatus(jsonObject);

        switch (status)
        {
            case 1:
            case 2:
            case 4:
            case 8:
                ri.sThreatName = jsonObject.optString("status_message", null);
                ri.result = status;
                break;
            case 0:
                ri.result = 0;
                break;
            default:
                ri.result = status;
        }

        int snd = jsonObject.optInt("snd", 0);
        ri.snd = snd == 1;
    }

    /**
     * Returns a single -310 when a storage scan meets storage state 3, a single -318 when scan
     * type 4 lacks storage permission, and otherwise the result of scanPackages. Scan type 5
     * without permission still scans the installed apps; types outside the switch scan only the
     * packages passed in.
     */
    @Override
    protected List<ResultInfo> doInBackground(Void... params)
    {
        List<ResultInfo> result = new ArrayList<>();

        if (scanType == 4 && ScanUtils.getStorageState() == 3){
            List<ResultInfo> list = new ArrayList<>();
            ResultInfo ri = new ResultInfo();
            ri.result = -310;
            list.add(ri);
            return list;
        }

        switch (scanType) { // collect all references
            case 3:
                targets.addAll(getInstalledPackageNames());
                break;
            case 4:
                if(ScanUtils.hasStoragePermission(this.context)) {
                    targets.addAll(ScanUtils.getMountedStorageRoots());
                } else
                {
                    BDUtils.Permissions.sendPermissionBroadcast(context,Manifest.permission.READ_EXTERNAL_STORAGE,false,null);
                    ResultInfo ri = new ResultInfo();
                    ri.result = -318;
                    result.add(ri);
                    return result;
                }
                break;
            case 5:
                targets.addAll(getInstalledPackageNames());
                if(ScanUtils.hasStoragePermission(this.context)) {
                    targets.addAll(ScanUtils.getMountedStorageRoots());
                } else
                {
                    BDUtils.Permissions.sendPermissionBroadcast(context,Manifest.permission.READ_EXTERNAL_STORAGE,false,null);
                }
                break;
        }

        result = scanPackages(targets);
        return result;
    }

    /**
     * Names of installed applications whose flags lack FLAG_SYSTEM.
     */
    protected ArrayList <String> getInstalledPackageNames()
    {
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        ArrayList <String> appList = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages)
        {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue; // system remove
            appList.add( packageInfo.packageName);
        }
        return appList;
    }

    /**
     * On cancellation the listener gets a single -308 result instead of partial results, then the
     * upload starts.
     */
    @Override
    protected void onCancelled()
    {
        if (scanAccess != null)
        {
            ArrayList<ResultInfo> ret = new ArrayList<>();
            ResultInfo ri = new ResultInfo();
            ri.result = -308;
            ret.add(ri);
            scanAccess.ResponseScanFinished(ret);
            scanAccess.startUpload();
        }
    }

    /**
     * Turns (state, name, fraction, batch) from publishProgress into two callbacks: a count of
     * scanned packages against packageCount, and a state update with an overall percent. With 650
     * packages batchCount is ceil(650/300) = 3, and batch 1 at fraction 0.7 gives round(1.7 / 3 *
     * 100) = 57 percent and 300 + (int)(0.7 * min(300, 350)) = 510 scanned.
     */
    @Override
    protected void onProgressUpdate(Object... values)
    {

        if (values == null || scanAccess==null)
        {
            return;
        }


        // packageCount stays 0 until something is collected. Clamping to at least 1 keeps
        // batchCount and the percent from being zero or negative.
        int pkgNo = (packageCount == -1) ? 1 : packageCount;
        pkgNo = Math.max(pkgNo, 1);
        int state = (Integer)values[0];
        String pkg = (String)values[1];
        float fPercent = (Float)values[2];
        int batch = (Integer) values[3];

        // metric: answers/Total queries needed
        int batchCount = (int) Math.ceil(pkgNo/(float) 300);
        int percent = Math.round(((batch + fPercent ) / batchCount)* 100);

        BDUtils.logDebugDebug("scan progress","packages=" + pkgNo + ", batch=" + batch+ "/" + batchCount + ", total=" + percent);
        int nScanned = batch;
        nScanned*= 300;
        // Negative fractions, such as the -1 of the collection phase, count as nothing scanned in
        // this batch.
        nScanned+= (int)(Math.max(fPercent, 0f) * Math.min(300, pkgNo - nScanned));
        scanAccess.ResponseScanInProgress(nScanned,pkgNo);

        // Server-phase updates (state 3) are forwarded without throttling; collection and hashing
        // updates are throttled.
        if(state!=3)
        {
            if (updateRate == 0)
            {
                scanAccess.ResponseScanInProgress(state, pkg,percent );
            } else
            {
                long time = Clock.now();
                // throttle progress updates to updateRate per second
                if (( time - lastProgressTime ) >= 1000 / updateRate)
                {
                    scanAccess.ResponseScanInProgress(state, pkg, percent);
                    lastProgressTime = time;
                }

            }
        }else
        {
            scanAccess.ResponseScanInProgress(state,pkg,percent);
        }
    }

    /**
     * Delivers a copy of the results unless the task was cancelled, in which case onCancelled
     * reports instead. In debug builds each result becomes one tab-separated log line: time, md5
     * or -N/A-, threat name or clean/none, the interpreted status and the package.
     */
    @Override
    protected void onPostExecute(List<ResultInfo> result)
    {
        if (!isCancelled() && (scanAccess != null))
        {
            scanAccess.ResponseScanFinished(new ArrayList<>(result));
        }

        if (BDUtils.debug){
            if(result!=null){
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
                String currentTime = dateFormat.format(Calendar.getInstance().getTime());
                for (ResultInfo ri : result)
                {
                    String stat = ri.sThreatName;
                    if (stat == null)
                    {
                        stat = (0 == ri.result) ? "clean" : "none";
                    }
                    String md5 = ri.md5;
                    if (md5 == null || md5.equals("digesterror"))
                    {
                        md5 = "\t-N/A-\t";
                    }

                    ScanLog.write(currentTime + "\t" + md5 + "\t" + stat + "(" +
                            ScanServerUtils.interpretScanResult(ri.result) + ")" + "\t" + ri.sPackage);
                }
            }
            ScanLog.write("STOP");
        }

        BDUtils.logDebugDebug("LOG_TRACE","AM TERMINAT");
        // The upload is started whether or not results were delivered above.
        scanAccess.startUpload();

    }

}
