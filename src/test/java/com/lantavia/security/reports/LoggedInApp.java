package com.lantavia.security.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.security.material.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudStandIn;

/**
 * The program as part L's tests start it: MainActivity, the plugin's service, Dart's
 * "initializeAndroid" and a login with a token the cloud stand-in issued.
 */
public final class LoggedInApp {
    public final Application context = ApplicationProvider.getApplicationContext();
    public final CloudStandIn cloud;
    public final ActivityController<MainActivity> activity;
    private final ServiceController<EvrovioSdkBackgroundService> service;
    private final DartExecutor dart;

    public LoggedInApp(String email) throws Exception {
        cloud = CloudStandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        dart = activity.get().getFlutterEngine().getDartExecutor();
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService", new HashMap<>()).getValue());
        Intent start = shadowOf(context).getNextStartedService();
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Map<String, Object> args = new HashMap<>();
        args.put("partnerId", "com.lantavia");
        args.put("appId", "security");
        args.put("firebaseId", "1043");
        args.put("clientId", "client-7");
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", args).getValue());
        Map<String, Object> login = new HashMap<>();
        login.put("token", cloud.issuePartnerToken(email));
        DartExecutor.Reply reply = dart.callFromDart("evrovio", "login", login);
        waitFor(reply::isAnswered);
        assertEquals(true, reply.getValue());
    }

    /** Logs out first: the login is kept where the next test's start would find it. */
    public void close() throws Exception {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", "logout", new HashMap<>());
        waitFor(reply::isAnswered);
        service.destroy();
        activity.destroy();
        CloudStandIn.stopRunning();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
