/*
 * Starts scans through a scan client, times installed-app scans to drive progress timers, and
 * queues detected files or APKs for cloud upload. Every scan method funnels into dispatchScan,
 * which checks the device status, binds a ScanRequest and, for two scan types, takes a one-permit
 * semaphore and starts a per-listener RepeatingTimer sized by the last saved scan duration.
 * onScanFinished is the counterpart: the permit owner saves the elapsed time and releases the
 * permit, and the listener's timer is cancelled. uploadFile filters detection results into
 * NotUploadedStore, and startUpload runs UploadTask in the background to send queued entries and
 * prune the queue. Progress values set by setProgress are shared by all timer callbacks.
 */
package com.lantavia.scanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.ServiceController;
import com.lantavia.scanner.server.BDScanService;
import com.lantavia.scanner.server.ScanRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import app.cloud2.CloudFileRequests;
import app.cloud2.CloudResponse;
import org.json.JSONException;
import org.json.JSONObject;
import upload.queue.NotUploadedStore;
import upload.queue.UploadData;

class ScanController {

    /**
     * Held as the application context (see the constructor) so the controller does not keep an
     * activity alive; getStatus treats null as an error.
     */
    protected Context context;
    private ScanSettings settings;
    private ServiceController deviceInfo;

    //upload to cloud internal db
    private NotUploadedStore uploadDatabase;

    // task uploading the queued files to the cloud
    private AsyncTask<Void, Void, Void> uploadTask = null;


    /**
     * Taken by the listener whose installed-apps scan is being timed.
     */
    private Semaphore scanLock = new Semaphore(1);
    /**
     * Elapsed-realtime stamp taken when the semaphore is acquired; onScanFinished subtracts it
     * from the current time, so it only means something while lockHeld is true.
     */
    private long scanStartTime;
    /**
     * Listener that took the permit; only its onScanFinished call releases the permit and may save
     * a duration. lockHeld is checked alongside it because a null listener can also own the
     * permit.
     */
    private scanapi.ScanListener lockOwner = null;
    private boolean lockHeld = false;

    /**
     * A map of listeners with their associated progress timers.
     */
    private ConcurrentHashMap<scanapi.ScanListener, RepeatingTimer> timers = new ConcurrentHashMap<>();
    /**
     * Cleared by unregister and set again only when a new timed scan takes the permit, so the
     * length of a cancelled scan is not saved as the last duration.
     */
    private boolean recordDuration = true;
    /**
     * Sent with every timer tick; setReportTag ignores null, so this stays non-null.
     */
    private String reportTag = "";

    /**
     * Built by createScanClient, which subclasses can override; every scan request and
     * cancellation goes through it.
     */
    ScanConnections scanClient;

    /**
     * Sent unchanged with each progress tick from the timers started in dispatchScan.
     */
    int scanId = 0;


    /**
     * Fetches the shared settings, device-status and upload-queue instances and builds the scan
     * client last, since createScanClient hands this controller and its context to the handler.
     */
    ScanController(Context context) {
        this.context = context.getApplicationContext();
        deviceInfo = ServiceController.getInstance();
        settings = ScanSettings.getInstance(context);
        uploadDatabase = NotUploadedStore.getInstance();
        scanClient = createScanClient();
    }

    /**
     * Queues an entry only when the file exists, is readable and is at most 100 MiB (104,857,600
     * bytes); a 150 MiB APK is only logged and never queued.
     */
    private void addToLocalDb(File packageFile, String packageName, int isFile, String bundleId) {

        if (packageFile.exists() && packageFile.canRead() && packageFile.length() <= 100 * 1024 * 1024)
        {
            BDUtils.logDebug("KATASTIF", "+++++++addtoLocalDB "+packageName);
            uploadDatabase.addPackage(packageName, isFile, bundleId);
        } else {
            BDUtils.logDebug("KATASTIF", "FILE NOT ADDED IN UPLOAD_DB: file.exists() "+packageFile.exists()+" file.canRead()="+packageFile.canRead()+" file.length()="+packageFile.length() );
        }
    }

    /**
     * Any code other than 200 makes dispatchScan skip the scan and report this code instead.
     */
    private int getStatus() {
        // error status when there is no context
        if (context == null) return -1000;
        return deviceInfo.getStatusCode();
    }

    /**
     * Mode put into every ScanRequest; 0 here, and subclasses can override it.
     */
    protected int getMode() {
        return 0;
    }

    /**
     * On a bad status the listener gets a single DetectionResult carrying only that status code
     * and nothing is bound; a null listener gets nothing at all.
     */
    private void dispatchScan(int type, ArrayList<String> dataList, scanapi.ScanListener listener) {
        final int status = getStatus();
        if (status != 200) {
            ArrayList<scanapi.DetectionResult> res = new ArrayList<>();
            scanapi.DetectionResult det = new scanapi.DetectionResult();
            det.statusCode = status;
            res.add(det);
            if (listener != null) listener.onResults(res);
            return;
        }

        // The request is bound before any timing starts, so the scan runs whether or not the
        // permit is free or a previous duration exists.
        ScanRequest req = new ScanRequest(type, getMode(), dataList);
        scanClient.bindScan(req, listener);

        // installed-apps scans are timed and report progress
        if (type == 5 || type == 3) {

            // Only the first of overlapping timed scans gets the permit; later ones still run and
            // may get a timer, but their length is not measured. The permit comes back only in
            // onScanFinished.
            if (scanLock.tryAcquire()) { // scan slot reserved
                lockOwner = listener;
                lockHeld = true;
                scanStartTime = SystemClock.elapsedRealtime();
                recordDuration = true;
            }

            // A timer starts only after some earlier scan saved a positive duration, and at most
            // one per listener; the saved duration (e.g. 45,000 ms) is passed to RepeatingTimer.
            if (getLastScanDuration() > 0 && listener != null && !timers.containsKey(listener)) {
                final scanapi.ScanListener forListener = listener;
                RepeatingTimer timer = new RepeatingTimer(97, getLastScanDuration(),
                        new RepeatingTimer.TickListener() {
                            @Override
                            public void onTick(int time) {
                                // Each tick forwards whatever setProgress last stored, plus the
                                // shared scanId and reportTag, so every timed listener sees the
                                // same counts.
                                forListener.onProgress(progressCount, progressTotal);
                                forListener.onScanTick(scanId, reportTag, time);
                            }
                        });
                timers.put(listener, timer);
                timer.start();
            }
        }
    }

    /**
     * Stops and forgets the listener's timer; a listener without one is left alone.
     */
    private void cancelTimer(scanapi.ScanListener listener) {
        if (listener == null) return;
        RepeatingTimer t = timers.get(listener);
        if (t != null) {
            t.cancel();
            timers.remove(listener);
        }
    }

    /**
     * Returns the timer's current tick, or 0 when the listener has no timer (not a timed scan, no
     * saved duration yet, or already finished).
     */
    int getProgress(scanapi.ScanListener listener) {
        if (listener == null) return 0;
        RepeatingTimer t = timers.get(listener);
        if (t != null) return t.getTick();
        return 0;
    }

    /**
     * Read fresh from settings on every call; dispatchScan treats 0 or less as no known duration.
     */
    long getLastScanDuration() {
        return ScanSettings.getInstance(context)
                .getLastScanDuration();
    }

    private void saveScanDuration(long forMs) {
        ScanSettings.getInstance(context)
                .setLastScanDuration(forMs);
    }

    /**
     * Wraps the single path in a one-element mutable list.
     */
    void scanFile(String filepath, scanapi.ScanListener listener) {
        dispatchScan(1, new ArrayList<String>(Arrays.asList(filepath)), listener);
    }

    void scanFiles (ArrayList<String> filepaths, scanapi.ScanListener listener) {
        dispatchScan(6, filepaths, listener);
    }

    /**
     * Uses one of the two scan types that dispatchScan times and gives progress timers.
     */
    void scanInstalled (scanapi.ScanListener listener) {
        dispatchScan(5, null, listener);
    }

    void scanFull(scanapi.ScanListener listener) {
        dispatchScan(4, null, listener);
    }

    /**
     * Uses the other scan type that dispatchScan times and gives progress timers.
     */
    void scanQuick(scanapi.ScanListener listener) {
        dispatchScan(3, null, listener);
    }

    /**
     * A new pass starts only with uploads enabled and when no earlier task exists or it has
     * FINISHED; a pending or running task is left alone, so two passes never overlap.
     */
    void startUpload() {
        if (settings.isUploadEnabled()) {
            // start the upload task
            if(uploadTask == null || uploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                uploadTask = new UploadTask().execute();
            }
        }
    }

    /**
     * Merges timers kept elsewhere (for example from getTimers) into the live map, replacing
     * entries for the same listener; null is ignored.
     */
    void restoreTimers(ConcurrentHashMap<scanapi.ScanListener, RepeatingTimer> timers) {
        if (timers == null) return;
        this.timers.putAll(timers);
    }

    /**
     * Returns the live map itself, so changes by the caller affect this controller.
     */
    ConcurrentHashMap<scanapi.ScanListener, RepeatingTimer> getTimers() {
        return timers;
    }

    /**
     * The new semaphore has its one permit back, as at start, so the next timed scan takes it.
     */
    void resetLock() {
        scanLock = new Semaphore(1);
    }

    /**
     * Cancels the scan bound to the given listener; the duration of that scan is not recorded.
     *
     * @param listener Listener whose scan is cancelled.
     */
    public void unregister(scanapi.ScanListener listener) {
        // recordDuration is one shared flag, so cancelling any listener stops the currently timed
        // scan's duration from being saved until the next scan takes the permit.
        if (listener == null) return;
        recordDuration = false;
        registerCallback(listener);
    }

    private void registerCallback(scanapi.ScanListener listener) {
        // Cancellation only goes to the scan client; the permit and the timer are released only
        // through onScanFinished.
        scanClient.cancelScan(listener);
    }

    /**
     * The permit owner measures elapsed time, e.g. started at 10,000 ms and finished at 55,000 ms
     * saves 45,000 ms if recordDuration still holds, then releases the permit; the listener's
     * timer is cancelled either way.
     */
    void onScanFinished(scanapi.ScanListener listener) {
        if (lockHeld && listener == lockOwner) {
            lockHeld = false;
            lockOwner = null;
            long duration = SystemClock.elapsedRealtime() - scanStartTime;
            if (recordDuration && duration > 0)
                saveScanDuration(duration);
            scanLock.release();
        }
        cancelTimer(listener);
    }

    /**
     * Overridable factory; the handler receives this controller as well as the context.
     */
    protected ScanConnections createScanClient() {
        return new ScanConnections<>(context, new BaseScanHandler(context, this), BDScanService.class);
    }

    ScanConnections getScanClient() {
        return scanClient;
    }


    //////////////////////////////////////// PROGRESS REPORTING ///////////////////////////////////
    int progressCount = 0;
    /**
     * Shared counters written by setProgress and read by every timer tick; they are not reset
     * between scans.
     */
    int progressTotal = 0;

    /**
     * Null keeps the previous tag.
     */
    void setReportTag(String tag) {
        if (tag != null) {
            this.reportTag = tag;
        }
    }

    void setProgress(int count, int total) {
        progressCount = count;
        progressTotal = total;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressLint("InlinedApi")
    protected void uploadFile(scanapi.DetectionResult detectionResult) {
        // Only file detections are queued, and only with uploads enabled; null input or a null
        // path is ignored.
        if (detectionResult == null || detectionResult.path == null ||
                !detectionResult.isFile || !settings.isUploadEnabled()) {
            return;
        }
        String path = detectionResult.path;
        // A path starting with "/" counts as a file (1); anything else, such as "com.example.app",
        // counts as a package (0).
        int isFile = path.startsWith("/") ? 1 : 0;
        if(isFile == 1) {
            // Without storage access a permission broadcast is sent and the result is dropped, not
            // kept for later.
            if (!ScanUtils.hasStoragePermission(context)) {
                BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
                return;
            }
        }

        // For files it is the packageName field, not path, that gets checked and queued, so a file
        // result with a null packageName is dropped.
        String packageName = detectionResult.packageName;
        if (isFile == 0 && packageName == null) {
            // A package result without packageName is resolved from its path to the APK source
            // dir, so the queued name then starts with "/".
            packageName = ScanUtils.getApkPath(context, path);
        }
        if (packageName == null) return;

        // The file checked for size and access is the queued name, or the installed APK path for
        // a bare package name.
        String filePath = (isFile == 0 && !packageName.startsWith("/"))
                ? ScanUtils.getApkPath(context, packageName) : packageName;
        // Null when the package is no longer installed.
        if (filePath == null) return;
        File file = new File(filePath);
        // For a package the queued name stays e.g. "com.example.app" while the size check uses its
        // APK file; UploadTask resolves the name again at upload time.
        addToLocalDb(file, packageName, isFile, detectionResult.bundleId);
    }

    /**
     * Runs one pass over the upload queue off the main thread; each entry is either removed
     * (uploaded, already on the server, or unreadable) or left for a later pass.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("InlinedApi")
        @Override
        protected Void doInBackground(Void... voids) {
            File file;
            // 100 MiB, the same limit addToLocalDb uses; here it only shows up in the log as
            // remaining headroom.
            int len = 100 * 1024 * 1024;
            BDUtils.logDebug("KATASTIF","<<<< UploadTask doInBackground ENTERED>>>>");
            ArrayList<UploadData> list = uploadDatabase.getAll();

            if (list != null)
                BDUtils.logDebug("KATASTIF", "<<<< UploadTask list size " + list.size() + " >>>>");
            if (list != null && !list.isEmpty()) {
                for (UploadData data : list) {
                    // File entries without storage access stay queued, and a permission broadcast
                    // is sent for each such entry.
                    if(data.getIsFile() == 1) {
                        if (!ScanUtils.hasStoragePermission(context)) {
                            BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
                            continue;
                        }
                    }
                    JSONObject metaData = new JSONObject();
                    // bundle_id is sent only when non-empty; otherwise the metadata object goes
                    // out empty.
                    if (!TextUtils.isEmpty(data.getBundleId())) {
                        try {
                            metaData.put("bundle_id", data.getBundleId());
                        } catch (JSONException e) {
                        }
                    }
                    String pathName = data.getPkgName();
                    // Package entries are resolved to their current APK; a package that is no
                    // longer installed gives null, is skipped and stays queued.
                    if(data.getIsFile() == 0) {
                        if(!pathName.startsWith("/")) {
                            pathName = ScanUtils.getApkPath(context, data.getPkgName());
                        }
                    }
                    if (pathName == null) continue;

                    file = new File(pathName);
                    if (file.exists() && file.canRead()) {
                        if (BDUtils.isLogEnabled()) {
                            BDUtils.logDebug("KATASTIF", "++++UploadTask file upload : size delta: " + (len - file.length()) +
                                    " ISFILE =  " + data.getIsFile() + " PKG NAME: " + data.getPkgName());
                        }
                        // Uploads need an unmetered network and more than half battery; if either
                        // check fails the loop stops and every remaining entry waits for the next
                        // pass.
                        if (ScanUtils.isUnmeteredNetwork(context) &&
                                ScanUtils.isBatteryAboveHalf(context)) {
                            //send the file to the cloud
                            CloudResponse response = CloudFileRequests.
                                    uploadWithMetadata("apk-reaper", file, settings.getScanInfo(), metaData);

                            // Only a status of 200 can remove an entry; a null response or any
                            // other status leaves it queued for a retry.
                            if (response != null && response.getStatusCode() == 200) {
                                JSONObject errorJson = response.getErrorJson();
                                // A 200 that carries error JSON removes the entry only when its
                                // data is "file_exists"; any other error keeps it queued.
                                if (errorJson != null) {

                                    String errorString = errorJson.optString("data");
                                    if (errorString != null && errorString.equals("file_exists")) {
                                        uploadDatabase.removePackage(data.getPkgName());

                                        if (BDUtils.isLogEnabled()) {
                                            BDUtils.logDebug("KATASTIF", "UploadTask file already EXISTS: ISFILE =  " + data.getIsFile() +
                                                    " PKG NAME: " + data.getPkgName());
                                        }
                                    }
                                } else {
                                    uploadDatabase.removePackage(data.getPkgName());

                                    if (BDUtils.isLogEnabled()) {
                                        BDUtils.logDebug("KATASTIF", "UploadTask file upload COMPLETED: ISFILE =  " + data.getIsFile() +
                                                " PKG NAME: " + data.getPkgName());
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    } else {
                        // Files that are missing or unreadable could not be sent in this pass, so
                        // their entries are dropped from the queue.
                        uploadDatabase.removePackage(data.getPkgName());

                        if (BDUtils.isLogEnabled()) {
                            BDUtils.logDebug("KATASTIF", "UploadTask delete from DB - cannot access file: ISFILE =  " + data.getIsFile() +
                                    " PKG NAME: " + data.getPkgName());
                        }
                    }
                }
            }
            if (BDUtils.isLogEnabled()) {
                BDUtils.logDebug("KATASTIF", " <<< UPLOAD TASK FINISHED LOCAL DATABASE REMAINING: " + uploadDatabase.count() + " >>>");
            }
            return null;
        }
    }
}
