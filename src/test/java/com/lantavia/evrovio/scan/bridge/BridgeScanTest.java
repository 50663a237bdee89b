package com.lantavia.evrovio.scan.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lantavia.scanner.ScanTestSupport;
import com.lantavia.scanner.Scanner;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;

/**
 * Scans Dart asks for on the "evrovio" channel once the app is up (MainActivity, the background
 * service, the SDK initialised, an account signed in): each call is answered at once, the verdicts
 * arrive on the scan callbacks stream ("evrovio_callbacks_events").
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeScanTest {
    private SignedInApp app;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        ScanTestSupport.bindScanServices();
        ScanTestSupport.resetProcessState();
        File flagged = ScanTestSupport.makeApk("flagged.apk", "flagged classes");
        ScanTestSupport.installPackage("com.example.flagged", flagged);
        ScanTestSupport.installPackage("com.example.clean", ScanTestSupport.makeApk("clean.apk", "clean classes"));
        ScanTestSupport.flag(flagged, "Test.Malware.Flagged");
        app = new SignedInApp();
        dart = app.dart;
    }

    @After
    public void tearDown() throws Exception {
        app.close();
        if (Scanner.isInitialized()) {
            Scanner.getInstance().dispose(true);
        }
    }

    private DartExecutor.Reply call(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = SignedInApp.answered(dart.callFromDart("evrovio", method, args));
        assertTrue(method + " answered", reply.isAnswered());
        return reply;
    }

    /** The next scan-finished event on the stream, as Dart reads it. */
    private JSONObject awaitFinished(DartExecutor.EventStream stream, int seen) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            java.util.List<Object> events = stream.getEvents();
            for (int k = seen; k < events.size(); k++) {
                JSONObject event = new JSONObject((String) events.get(k)).getJSONObject("event");
                if ("EVT_ON_SCAN_FINISHED".equals(event.getString("evrovio_event"))) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void scanAskedOnTheChannelReportsVerdicts() throws Exception {
        DartExecutor.EventStream scans = dart.listenFromDart("evrovio_callbacks_events", null);
        Map<String, Object> args = new HashMap<>();
        args.put("packageName", "com.example.flagged");
        assertEquals(true, call("scanPackage", args).getValue());
        JSONObject finished = awaitFinished(scans, 0);
        assertNotNull(finished);
        JSONArray results = finished.getJSONArray("results");
        assertEquals("com.example.flagged", results.getJSONObject(0).getString("package_name"));
        assertEquals(1, results.getJSONObject(0).getInt("status"));
        assertEquals("Test.Malware.Flagged", results.getJSONObject(0).getString("threat_name"));
        assertEquals(false, call("isScanRunning", null).getValue());

        int seen = scans.getEvents().size();
        args.put("packageName", "com.example.clean");
        call("scanPackage", args);
        assertEquals(0, awaitFinished(scans, seen).getJSONArray("results").getJSONObject(0).getInt("status"));

        // A scan without its argument is refused on the channel.
        assertTrue(call("scanPackage", new HashMap<>()).isError());
    }
}
