package com.lantavia.evrovio.scan.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import app.auth.login.KarmaAnalytics;
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.scanner.ScanTestSupport;
import com.lantavia.scanner.Scanner;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import standin.cloud.CloudStandIn;

/**
 * Scans Dart asks for on the "evrovio" channel once the app is up (MainActivity, the background
 * service, the SDK initialised): each call is answered at once, the verdicts arrive on the scan
 * callbacks stream ("evrovio_callbacks_events").
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeScanTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> app;
    private ServiceController<EvrovioSdkBackgroundService> service;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        CloudStandIn.start();
        ScanTestSupport.bindScanServices();
        ScanTestSupport.resetProcessState();
        File flagged = ScanTestSupport.makeApk("flagged.apk", "flagged classes");
        ScanTestSupport.installPackage("com.example.flagged", flagged);
        ScanTestSupport.installPackage("com.example.clean", ScanTestSupport.makeApk("clean.apk", "clean classes"));
        ScanTestSupport.flag(flagged, "Test.Malware.Flagged");

        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
        Map<String, Object> channel = new HashMap<>();
        channel.put("id", "appState");
        channel.put("name", "App state");
        channel.put("description", "Protection running");
        channel.put("shouldShowBadge", false);
        Map<String, Object> permanent = new HashMap<>();
        permanent.put("id", 4711);
        permanent.put("title", "Protected");
        permanent.put("message", "Protection is running");
        permanent.put("iconResName", "icon_list");
        permanent.put("iconResDefType", "drawable");
        permanent.put("channelSettings", channel);
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService",
                Collections.singletonMap("permanentServiceNotificationSettings", permanent)).getValue());
        Intent start = shadowOf(context).getNextStartedService();
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Map<String, Object> init = new HashMap<>();
        init.put("partnerId", "com.lantavia");
        init.put("appId", "security");
        init.put("firebaseId", "1043");
        init.put("clientId", "client-7");
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", init).getValue());
    }

    @After
    public void tearDown() throws Exception {
        KarmaAnalytics.INSTANCE.disposeKarma(disposed -> Unit.INSTANCE);
        service.destroy();
        app.destroy();
        CloudStandIn.stopRunning();
        if (Scanner.isInitialized()) {
            Scanner.getInstance().dispose(true);
        }
    }

    private DartExecutor.Reply call(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", method, args);
        for (int i = 0; i < 400 && !reply.isAnswered(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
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
