package com.lantavia.evrovio.scan.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import antimalware.scan.AntimalwareCommands;
import antimalware.scan.SCAN;
import app.evrovio.EncryptedPreferences;
import app.events2.EventDispatcher;
import app.offline.events.SettingsStore;

import com.lantavia.evrovio.scan.bridge.datasource.services.feature_settings.AntimalwareSettingsServiceImpl;
import com.lantavia.evrovio.scan.bridge.repository.commands.AntimalwareRepositoryImpl;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.scanner.ResultInfo;
import com.lantavia.scanner.ScanTestSupport;
import com.lantavia.scanner.Scanner;
import com.squareup.moshi.Moshi;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlinx.coroutines.GlobalScope;

/**
 * The antimalware SDK module started as the SDK starts it, then scans asked on the "evrovio"
 * channel: each call is answered at once and the verdicts arrive as the SDK's scan event.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeScanTest {
    private final List<Events> events = Collections.synchronizedList(new ArrayList<>());
    private AntimalwareRepositoryImpl repository;

    static final class Result implements MethodChannel.Result {
        Object value;
        String error;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
        }

        @Override
        public void notImplemented() {
        }
    }

    @Before
    public void setUp() throws Exception {
        ScanTestSupport.bindScanServices();
        File flagged = ScanTestSupport.makeApk("flagged.apk", "flagged classes");
        ScanTestSupport.installPackage("com.example.flagged", flagged);
        ScanTestSupport.installPackage("com.example.clean", ScanTestSupport.makeApk("clean.apk", "clean classes"));
        ScanTestSupport.flag(flagged, "Test.Malware.Flagged");
        EventDispatcher.INSTANCE.setListener(event -> {
            events.add(event);
            return Unit.INSTANCE;
        });
        ScanTestSupport.startScanModule();
        repository = new AntimalwareRepositoryImpl(AntimalwareCommands.getInstance(),
                new AntimalwareSettingsServiceImpl(new Moshi.Builder().build(),
                        new SettingsStore(new EncryptedPreferences(ScanTestSupport.context()))));
    }

    @After
    public void tearDown() {
        if (Scanner.isInitialized()) {
            Scanner.getInstance().dispose(true);
        }
    }

    private SCAN.EVT_ON_SCAN_FINISHED awaitScan() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (events) {
                for (Events event : events) {
                    if (event instanceof SCAN.EVT_ON_SCAN_FINISHED) {
                        events.remove(event);
                        return (SCAN.EVT_ON_SCAN_FINISHED) event;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private Result call(String method, Map<String, Object> args) {
        Result result = new Result();
        assertTrue(repository.resolveMethodCall(new MethodCall(method, args), result, GlobalScope.INSTANCE));
        return result;
    }

    @Test
    public void scanAskedOnTheChannelReportsVerdicts() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("packageName", "com.example.flagged");
        assertEquals(true, call("scanPackage", args).value);
        SCAN.EVT_ON_SCAN_FINISHED finished = awaitScan();
        assertNotNull(finished);
        ResultInfo verdict = finished.getResults().get(0);
        assertEquals(1, verdict.result);
        assertEquals("Test.Malware.Flagged", verdict.sThreatName);
        assertFalse((Boolean) call("isScanRunning", null).value);

        args.put("packageName", "com.example.clean");
        call("scanPackage", args);
        assertEquals(0, awaitScan().getResults().get(0).result);

        // A scan without its argument is refused on the channel.
        assertEquals(AntimalwareRepositoryImpl.ERROR_MISSING_ARGUMENT, call("scanPackage", new HashMap<>()).error);
    }
}
