package com.lantavia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * File scans on demand through Scanner and the falx scan service: a downloaded APK the engine's
 * signature list flags, and a path that does not exist. (Package scans through the "evrovio"
 * channel are in BridgeScanTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScanOnDemandTest {
    private File flagged;

    @Before
    public void setUp() throws Exception {
        ScanTestSupport.bindScanServices();
        flagged = ScanTestSupport.makeApk("flagged.apk", "flagged classes");
        ScanTestSupport.flag(flagged, "Test.Malware.Flagged");
        ScanTestSupport.startScanModule();
    }

    /** The scanner is one per process; each test's application starts its own. */
    @After
    public void tearDown() {
        if (Scanner.isInitialized()) {
            Scanner.getInstance().dispose(true);
        }
    }

    @Test
    public void scansFiles() throws Exception {
        ScanTestSupport.Listener listener = new ScanTestSupport.Listener();
        Scanner.getInstance().scanDownloadedPackage(flagged.getPath(), listener);
        ArrayList<ResultInfo> results = listener.await();
        assertNotNull(results);
        assertEquals(flagged.getPath(), results.get(0).sPath);
        assertEquals(1, results.get(0).result);
        assertEquals("Test.Malware.Flagged", results.get(0).sThreatName);

        listener = new ScanTestSupport.Listener();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(flagged.getParentFile(), "missing.apk").getPath());
        Scanner.getInstance().ScanPackages(paths, listener);
        assertEquals(-305, listener.await().get(0).result);
    }
}
