/*
 * Keeps one process-wide Scanner that owns the active scan engine and forwards every scan, abort,
 * upload and status call to it. initialize builds the instance once, later calls only rerun
 * refreshScanner, and getInstance throws until the first call has happened. refreshScanner chooses
 * between a LegacyScanner and a FallbackScanner. It reports scans left unfinished by
 * ScannerHelper's counter, keeps legacy for a configurable number of minutes after fallbackToV2,
 * and schedules a background cloud query at most once a day. It then stores the choice through
 * ScannerHelper and reads it back. Feature switches live in ScanSettings, and their getters are
 * gated by ServiceController.
 */
package com.lantavia.scanner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.R;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.crash.ICrashReporter;
import com.bd.android.shared.ServiceController;
import com.lantavia.scanner.katastif.DBKatastifAdapter;
import com.lantavia.scanner.server.BDFalxService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.events.contract.KeyValueStore;
import app.ralvorio.CloudQuery;
import org.greenrobot.eventbus.EventBus;
import time.Clock;

/**
 * Process-wide facade over the scan engine. It holds one LegacyScanner (legacy, V2) or one
 * FallbackScanner (falx) and picks between them in refreshScanner.
 */
public class Scanner {
    public static final String SCAN_REMOTE_COMMAND_NAME = "scan";
    public static final boolean REVERT_TO_V2_ON_ERROR = true;
    public static final int MAX_APPS_PER_BATCH = 300;
    /**
     * Minutes of legacy use after a fallback when no KeyValueStore was supplied; refreshScanner
     * turns 1 into 60,000 ms.
     */
    private static final int DEFAULT_REVERT_INTERVAL = 1;
    /**
     * Set only inside the synchronized initialize and cleared by dispose(true); getInstance reads
     * it without taking the lock.
     */
    private static Scanner sInstance;
    /**
     * Static, so it outlives instances: initialize and initializeLegacy set it before the locked
     * call, and a true value makes refreshScanner build a LegacyScanner without looking at the
     * counter, the revert timer or the cloud.
     */
    private static boolean forceV2 = false;
    private Context mContext;
    private ScanSettings mSettings;
    /**
     * Declared as LegacyScanner yet also assigned a FallbackScanner, so FallbackScanner is a
     * subtype; every path of refreshScanner leaves it non-null, which all the forwarding methods
     * rely on.
     */
    private LegacyScanner mScanner;
    /**
     * May be null, in which case refreshScanner uses DEFAULT_REVERT_INTERVAL instead of the
     * delta_time_scan_v2 value.
     */
    private KeyValueStore mConfigSource;
    /**
     * Null when the instance is created through initialize(Context) or initializeLegacy; it is
     * handed unchanged to every BDUtils report call.
     */
    private ICrashReporter mReporter;

    /**
     * a V2 fallback was made recently
     */
    private boolean mTemporaryUseScanV2 = false;

    /**
     * time of the last V2 fallback
     */
    private long mTimeLastRevertV2 = 0;

    /**
     * Order matters: the reporter, the config source and the settings must be assigned before
     * refreshScanner runs, because it reads all three.
     */
    private Scanner(Context context, JSONObject settings, KeyValueStore configSource, ICrashReporter reporter) {
        mContext = context.getApplicationContext();
        mConfigSource = configSource;
        mReporter = reporter;

        mSettings = ScanSettings.getInstance(context);
        mSettings.setSettingsJson(settings);

        refreshScanner();

        ScanReceiver.registerUploadRetry(mContext);
        ScanUtils.clearScanResults(context);
        NotificationConfig notificationConfig = NotificationConfig.INSTANCE;
        // The foreground-services channel is created only when NotificationConfig supplies neither
        // a notification nor an id.
        if (notificationConfig.getNotif() == null && notificationConfig.getId() == null) {
            createNotificationChannel();
        }

    }

    private void clearUploadDB() {
        DBKatastifAdapter.getInstance().deletePackages();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channelsList = new ArrayList<>();
            int id = R.string.FGND_SERVICES_ID;
            NotificationChannel desc;

            desc = new NotificationChannel(mContext.getString(id),
                    mContext.getString(R.string.notif_cat_foreground_services), NotificationManager.IMPORTANCE_LOW);
            // The {app_name_long} placeholder in the description resource is replaced with the
            // app's long name before the channel is registered.
            desc.setDescription(mContext.getString(R.string.notif_cat_foreground_services_desc)
                    .replace("{app_name_long}", mContext.getString(R.string.app_name_long)));
            channelsList.add(desc);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannels(channelsList);
            }
        }
    }

    public static Collection<String> getAllMountedPaths() {
        return ScanUtils.getMountedStorageRoots();
    }

    /**
     * Returns whatever initialize last stored; it throws NotInitializedException before the first
     * initialize and again after dispose(true).
     */
    public static Scanner getInstance() {
        if (sInstance != null)
            return sInstance;

        throw new NotInitializedException("ScanSDK was called in a receiver while Scanner hasn't been yet initialized. "
                + "This should be fixed in your code. Either the call to Scanner.initialize() is missing, or it happens too late. "
                + "It should be called before service is started, generally in your Application onCreate method");
    }

    public static void initialize(Context context) {
        forceV2 = false;
        initialize(context, null, null, null);
    }

    static void initializeLegacy(Context context) {
        forceV2 = true;
        initialize(context, null, null, null);
    }

    /**
     * Only the first call creates the instance and uses settings, configSource and reporter; later
     * calls ignore those arguments and just rerun refreshScanner, which is where a changed forceV2
     * takes effect. DBKatastifAdapter is created ahead of the instance whose clearUploadDB uses
     * it.
     */
    public static synchronized void initialize(Context context, JSONObject settings, KeyValueStore configSource, ICrashReporter reporter) {
        if (sInstance == null) {
            DBKatastifAdapter.create(context);
            sInstance = new Scanner(context, settings, configSource, reporter);
            BDFalxService.setReporter(reporter);
            ApkFilesListener.Companion.registerApkFilesListener(context);

        } else {
            sInstance.refreshScanner();
        }
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    private void queryScannerToUse(final Context context) {
        long lastScannerQuery = mSettings.getLastQueryScannerToUse();
        long time = Clock.now();

        // At most one query per 24 hours: a refresh 23 hours after the last query returns here,
        // while one 25 hours after starts the thread. Only ScannerHelper.queryScannerToUseSync
        // advances the timestamp, and only when the cloud returns an f value, so failed queries
        // are retried on every refresh.
        if (time - lastScannerQuery < TimeUnit.DAYS.toMillis(1)) {
            // usual case
            return;
        }

        BDUtils.logDebugDebug("INS", "scheduling scanner use query");
        BDUtils.reportMessage(mReporter, "scheduling scanner use query");

        // The network call runs on a new thread so that refreshScanner, which initialize calls,
        // does not wait for it; its answer reaches the preferences later.
        new Thread(() -> {
            BDUtils.logDebugDebug("INS", "querying for scanner type");
            BDUtils.reportMessage(mReporter, "querying for scanner type");

            ScannerHelper.queryScannerToUseSync(context, mReporter);
        }).start();
    }

    private void refreshScanner() {
        if (forceV2) {
            BDUtils.logDebugDebug("INS", "V2 scanner forced at initialization");
            BDUtils.reportMessage(mReporter, "V2 scanner forced at initialization");
            mScanner = new LegacyScanner(mContext);
            return;
        }

        // persistScanStarted raises the counter and persistScanStopped lowers it, so a positive
        // value means a start without a matching stop. It is reset below so the same event is
        // reported once, and zero or negative values take the else branch.
        int countIncompleteScans = ScannerHelper.getIncompleteScans(mContext);

        if (countIncompleteScans > 0) {
            BDUtils.logDebugDebug("INS", "countIncompleteScans = " + countIncompleteScans + " app got killed during scan ! ");
            BDUtils.reportMessage(mReporter, "app got killed during scan");
            BDUtils.reportMessage(mReporter, "countIncompleteScans=" + countIncompleteScans);
            BDUtils.reportMessage(mReporter, BDUtils.getDeviceId(mContext, true).toLowerCase(Locale.ENGLISH));

            ScannerHelper.resetIncompleteScans(mContext);
            ScannerHelper.reportFallbackAsync(mContext, mReporter);
        } else {
            BDUtils.logDebugDebug("INS", "countIncompleteScans = " + countIncompleteScans);
        }

        // Window in which the legacy engine is kept after fallbackToV2: with no config source it
        // is 1 minute = 60,000 ms, and with delta_time_scan_v2 = 30 it is 1,800,000 ms.
        long timeForV2Scan = (mConfigSource != null) ? TimeUnit.MINUTES.toMillis(mConfigSource.getSize("delta_time_scan_v2")) : TimeUnit.MINUTES.toMillis(DEFAULT_REVERT_INTERVAL);

        // mTimeLastRevertV2 starts at 0, so before any fallback the difference is the full clock
        // value and falx is chosen; Math.abs also covers a clock that moved backwards. With the
        // default window, a refresh at fallback+40,000 ms keeps legacy and one at fallback+70,000
        // ms picks falx.
        if (Math.abs(Clock.now() - mTimeLastRevertV2) <= timeForV2Scan) {
            mTemporaryUseScanV2 = true;
        } else {
            mTemporaryUseScanV2 = false;
        }

        // The query is only scheduled here, so the save and read below use the local decision; the
        // thread writes its answer later, and the next refresh overwrites it again.
        queryScannerToUse(mContext.getApplicationContext());

        if (!mTemporaryUseScanV2) {
            BDUtils.reportMessage(mReporter, "set FALX scanner");
            ScannerHelper.saveScannerToUse(mContext, ScannerHelper.USE_FALX_SCANNER);
        } else {
            BDUtils.reportMessage(mReporter, "reverting to legacy scanner");
            ScannerHelper.saveScannerToUse(mContext, ScannerHelper.USE_LEGACY_SCANNER);
        }

        // A new engine is built only when the stored type differs from the one held, so repeated
        // refreshes keep the same object. Each switch sends a RuntimeException to the crash
        // reporter as a marker.
        if (ScannerHelper.getScannerToUse(mContext) == ScannerHelper.USE_LEGACY_SCANNER) {
            if ((mScanner == null) || (mScanner instanceof FallbackScanner)) {
                BDUtils.logDebugDebug("INS", "forcing scanner to use: legacy");
                BDUtils.reportError(mReporter, new RuntimeException("forcing scanner to use:legacy"));
                mScanner = new LegacyScanner(mContext);
            } else {
                BDUtils.logDebugDebug("INS", "already legacy scanner");
            }
        } else {
            if (mScanner instanceof FallbackScanner) {
                BDUtils.logDebugDebug("INS", "already using falx based scanner");
            } else {
                // Skips the report on the very first choice, when no engine existed yet.
                if (mScanner != null) {
                    BDUtils.logDebugDebug("INS", "forcing scanner to use: falx");
                    BDUtils.reportError(mReporter, new RuntimeException("forcing scanner to use: falx"));
                }
                mScanner = new FallbackScanner(mContext);
            }
        }
    }

    public static void setServerName(String serverName) {
        CloudQuery.setUserAgent(serverName);
    }

    /**
     * ServiceController is asked before the stored flag, so a refusal returns false even when the
     * setting itself is on; the other status getters follow the same pattern.
     */
    public boolean GetOnInstallScanStatus() {
        if (!ServiceController.getInstance().canProceed(8)) return false;

        return mSettings.isOnInstall();
    }

    public boolean GetOnMountScanStatus() {
        if (!ServiceController.getInstance().canProceed(4)) return false;

        return mSettings.isOnMount();
    }

    public boolean GetScanAtBootStatus() {
        if (!ServiceController.getInstance().canProceed(16)) return false;

        return mSettings.isScanAtBoot();
    }

    /**
     * These forwarders use mScanner as chosen by the latest refreshScanner; fallbackToV2 does not
     * swap it until the next refresh.
     */
    public void ScanAll(IResponseScan listener) {
        mScanner.scanDevice(listener);
    }

    public void ScanAllPackages(IResponseScan listener) {
        mScanner.scanStorage(listener);
    }

    public void ScanExternalStoragePackage(String packageName, IResponseScan listener) {
        mScanner.scanInstalledPackage(packageName, listener);
    }

    public void ScanInstalledPackage(String packageName, IResponseScan listener) {
        mScanner.scanFilePath(packageName, listener);
    }

    public void ScanPackages(ArrayList<String> packageNames, IResponseScan listener) {
        mScanner.scanPackages(packageNames, listener);
    }

    public void ScanStorage(IResponseScan listener) {
        mScanner.requestScanInfo(listener);
    }

    public void SetOnInstallScanStatus(boolean enabled) {
        if (mContext == null) return;
        mSettings.setOnInstall(enabled);
    }

    public void SetOnMountScanStatus(boolean enabled) {
        if (mContext == null) return;
        mSettings.setOnMount(enabled);
    }

    public void SetScanAtBootStatus(boolean enabled) {
        if (mContext == null) return;
        mSettings.setScanAtBoot(enabled);
    }

    public void StopScan(IResponseScan listener) {
        mScanner.abortScan(listener);
    }

    /**
     * Turns off every persisted switch, so the off state survives restarts, then empties the
     * upload database and stops the APK listener; the current engine stays in mScanner. With
     * disposeSingleton false the instance is still returned by getInstance.
     */
    public void dispose(boolean disposeSingleton) {
        ScanReceiver.unregisterUploadRetry(mContext);

        // disable all the running tasks
        SetOnInstallScanStatus(false);
        SetOnMountScanStatus(false);
        setOnDownloadScanStatus(false);
        SetScanAtBootStatus(false);
        setScanStorageStatus(false);
        setUploadStatus(false);

        // clean database
        clearUploadDB();
        ApkFilesListener.Companion.unregisterApkFilesListener();

        if (disposeSingleton) {
            // From here on getInstance throws, and the next initialize builds a fresh Scanner.
            sInstance = null;
        }
    }

    /**
     * Does not replace mScanner: it stamps the time and saves the legacy type, so a refreshScanner
     * within the revert window builds a LegacyScanner. t must be non-null, because its message is
     * read below.
     */
    void fallbackToV2(Throwable t, String lastFilePath) {
        mTemporaryUseScanV2 = true;
        mTimeLastRevertV2 = Clock.now();
        EventBus.getDefault().post(new BDAVRevertScan(t, lastFilePath));

        BDUtils.reportMessage(mReporter, "reverting to legacy engine");
        BDUtils.reportMessage(mReporter, BDUtils.getDeviceId(mContext, true).toLowerCase(Locale.ENGLISH));
        BDUtils.reportMessage(mReporter, "last file:" + lastFilePath);

        // A throwable without a message is reported as a generic RuntimeException instead of
        // itself.
        if (t.getMessage() == null) {
            BDUtils.reportError(mReporter, new RuntimeException("reverting to legacy scanner because of an incomplete scan"));
        } else {
            BDUtils.reportError(mReporter, t);
        }

        SharedUtils.makeToastDebug(mContext, "Fallback to legacy scanner-v2");

        ScannerHelper.saveScannerToUse(mContext, ScannerHelper.USE_LEGACY_SCANNER);
    }

    public ICrashReporter getCrashReporter() {
        return mReporter;
    }

    public boolean getOnDownloadScanStatus() {
        if (!ServiceController.getInstance().canProceed(16384)) return false;

        return mSettings.isOnDownload();
    }

    public boolean getScanStorageStatus() {
        if (!ServiceController.getInstance().canProceed(16)) return false;

        return mSettings.isStorageScanEnabled();
    }

    /**
     * Reports the engine actually held, which can differ from the stored preference after
     * fallbackToV2 or after a cloud answer arrives.
     */
    public int getScannerType() {
        return (mScanner instanceof FallbackScanner) ? ScannerHelper.USE_FALX_SCANNER : ScannerHelper.USE_LEGACY_SCANNER;
    }

    public boolean getStoragePermissionLastState() {
        return mSettings.isStoragePermissionGranted();
    }

    public boolean getUploadStatus() {
        if (mContext == null) return false;
        BDUtils.logDebugDebug("KATASTIF", "SETTING UPLOAD STATUS: " + mSettings.isUploadEnabled());
        return mSettings.isUploadEnabled();
    }

    public boolean hasStoragePermission() {
        return ScanUtils.hasStoragePermission(mContext);
    }

    public void scanDownloadedPackage(String path, IResponseScan listener) {
        mScanner.scanSingleFile(path, listener);
    }

    public void setOnDownloadScanStatus(boolean enabled) {
        mSettings.setOnDownload(enabled);
    }

    public void setScanStorageStatus(boolean enabled) {
        if (mContext == null) return;
        mSettings.setStorageScanEnabled(enabled);
    }

    public void setStoragePermissionLastState(boolean enabled) {
        mSettings.setStoragePermissionGranted(enabled);
    }

    public void setUploadStatus(boolean enabled) {
        if (mContext == null) return;
        mSettings.setUploadEnabled(enabled);
    }

    /**
     * Package-private; runs the upload task of whichever engine is current.
     */
    void startUpload() {
        mScanner.startUploadTask();
    }

    /** Whether a device or storage scan is running. */
    public boolean isScanning() {
        return mScanner.isScanning();
    }
}
