package com.lantavia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.net.Uri;

import com.bd.android.shared.ServiceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Scans the system asks for: a newly installed app (ScanReceiver, BDScanOnInstallWorker) and a
 * storage mounted (ScanReceiver, BDScanOnMountWorker); both behind the licence. (An APK written to
 * storage: filemonitor.DownloadScanTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AutoScanTest {
    private final ArrayList<ArrayList<ResultInfo>> reported = new ArrayList<>();
    private final BackgroundScans.IBackgroundScanFinished listener = new BackgroundScans.IBackgroundScanFinished() {
        @Override
        public void reportMalware(ArrayList<ResultInfo> resultScan) {
            synchronized (reported) {
                reported.add(resultScan);
            }
        }
    };
    private File flagged;

    @Before
    public void setUp() throws Exception {
        ScanTestSupport.bindScanServices();
        flagged = ScanTestSupport.makeApk("installed.apk", "installed classes");
        ScanTestSupport.flag(flagged, "Test.Malware.Installed");
        // Android names the app's main process after its package; WorkManager runs work only there.
        ScanTestSupport.context().getApplicationInfo().processName = ScanTestSupport.context().getPackageName();
        // WorkManager is one per process; an earlier test's application may hold it.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        ScanTestSupport.startScanModule();
        BackgroundScans.INSTANCE.registerListener(listener);
    }

    @After
    public void tearDown() {
        BackgroundScans.INSTANCE.clearListeners();
        // The licence gate is one per process: the licence granted here is taken back.
        ServiceController.getInstance().setThirdPartyLicense(false);
        if (Scanner.isInitialized()) {
            Scanner.getInstance().dispose(true);
        }
    }

    private ArrayList<ResultInfo> awaitReport() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            synchronized (reported) {
                if (!reported.isEmpty()) {
                    return reported.remove(0);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void packageAdded(String packageName) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        ScanTestSupport.context().sendBroadcast(added);
    }

    @Test
    public void newlyInstalledAppIsScannedOnlyWithTheLicence() throws Exception {
        Scanner scanner = Scanner.getInstance();
        scanner.SetOnInstallScanStatus(true);
        // Unpaid: the licence check keeps the automatic scan off.
        assertFalse(scanner.GetOnInstallScanStatus());

        // The subscription grants the licence.
        ServiceController.getInstance().setThirdPartyLicense(true);
        assertTrue(scanner.GetOnInstallScanStatus());

        ScanTestSupport.installPackage("com.example.installed", flagged);
        packageAdded("com.example.installed");

        ArrayList<ResultInfo> results = awaitReport();
        assertNotNull(results);
        assertEquals("com.example.installed", results.get(0).sPackage);
        assertEquals(1, results.get(0).result);
        assertEquals("Test.Malware.Installed", results.get(0).sThreatName);
    }

    @Test
    public void mountedStorageIsScanned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        File apk = new File(storage, "Download/mounted.apk");
        apk.getParentFile().mkdirs();
        Files.copy(flagged.toPath(), apk.toPath());
        // all-files access (Android 11 on), which a storage scan needs
        shadowOf((Application) ScanTestSupport.context()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Scanner.getInstance().SetOnMountScanStatus(true);
        ServiceController.getInstance().setThirdPartyLicense(true);

        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage));
        // the system hands the broadcast to the receiver the manifest declares (Robolectric
        // delivers only to receivers registered at run time)
        new ScanReceiver().onReceive(ScanTestSupport.context(), mounted);
        ShadowLooper.idleMainLooper();

        // the scan waits a minute or three in WorkManager, whose timing follows the wall clock,
        // which the test cannot move: the test runs the queued worker as WorkManager would
        WorkInfo queued = WorkManager.getInstance(ScanTestSupport.context())
                .getWorkInfosByTag("scan_on_mount_worker_tag").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, queued.getState());
        WorkerParameters parameters = new WorkerParameters(queued.getId(), Data.EMPTY, queued.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), null, null, null);
        new BDScanOnMountWorker(ScanTestSupport.context(), parameters).startWork();

        ArrayList<ResultInfo> results = awaitReport();
        assertNotNull(results);
        ResultInfo verdict = null;
        for (ResultInfo result : results) {
            if (apk.getPath().equals(result.sPath)) {
                verdict = result;
            }
        }
        assertNotNull(verdict);
        assertEquals(1, verdict.result);
        assertEquals("Test.Malware.Installed", verdict.sThreatName);
    }

    @Test
    public void queuedMountScanEndsWhenScanOnMountWasSwitchedOff() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Scanner.getInstance().SetOnMountScanStatus(true);
        ServiceController.getInstance().setThirdPartyLicense(true);
        new ScanReceiver().onReceive(ScanTestSupport.context(),
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        ShadowLooper.idleMainLooper();
        WorkInfo queued = WorkManager.getInstance(ScanTestSupport.context())
                .getWorkInfosByTag("scan_on_mount_worker_tag").get().get(0);

        // the user switches the scan on mount off while the scan waits in WorkManager
        Scanner.getInstance().SetOnMountScanStatus(false);
        WorkerParameters parameters = new WorkerParameters(queued.getId(), Data.EMPTY, queued.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), null, null, null);
        // the worker scans nothing and ends, so later mounts are not taken as a scan in progress
        assertEquals(ListenableWorker.Result.failure(),
                new BDScanOnMountWorker(ScanTestSupport.context(), parameters).startWork().get(10, TimeUnit.SECONDS));
    }
}
