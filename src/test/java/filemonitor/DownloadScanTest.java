package filemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bd.android.shared.ServiceController;
import com.lantavia.scanner.BackgroundScans;
import com.lantavia.scanner.ResultInfo;
import com.lantavia.scanner.ScanTestSupport;
import com.lantavia.scanner.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An APK written to storage is scanned: the file monitor reports the finished write (the test plays
 * the system's file event), ApkFilesListener queues it and BDScanOnDownloadWorker scans it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScanTest {
    private final ArrayList<ArrayList<ResultInfo>> reported = new ArrayList<>();
    private final BackgroundScans.IBackgroundScanFinished listener = new BackgroundScans.IBackgroundScanFinished() {
        @Override
        public void reportMalware(ArrayList<ResultInfo> resultScan) {
            synchronized (reported) {
                reported.add(resultScan);
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        ScanTestSupport.bindScanServices();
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

    @Test
    public void downloadedApkIsScanned() throws Exception {
        File apk = ScanTestSupport.makeApk("download.apk", "downloaded classes");
        ScanTestSupport.flag(apk, "Test.Malware.Downloaded");
        Scanner.getInstance().setOnDownloadScanStatus(true);
        // The subscription grants the licence.
        ServiceController.getInstance().setThirdPartyLicense(true);

        // What the directory watcher reports when a write to the file ends (close-write).
        FileMonitor.dispatchEvent(new FileSystemEvent(apk.getPath(), ".apk", 700, false, apk.getParent()));

        ArrayList<ResultInfo> results = null;
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (results == null && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            synchronized (reported) {
                if (!reported.isEmpty()) {
                    results = reported.remove(0);
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(results);
        assertEquals(apk.getPath(), results.get(0).sPath);
        assertEquals(1, results.get(0).result);
        assertEquals("Test.Malware.Downloaded", results.get(0).sThreatName);
    }
}
