package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ModulesManager;
import com.lantavia.security.material.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Set;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudStandIn;

/**
 * The program as the anti-theft tests start it: MainActivity up, the background service started
 * from "evrovio_background_service", the SDK initialised on "evrovio" (app id
 * "com.lantavia.security") and the owner signed in at the cloud stand-in.
 */
public final class AntiTheftHost {
    public static final String APP_ID = "com.lantavia.security";
    public final Application context = ApplicationProvider.getApplicationContext();
    public final CloudStandIn cloud;
    public final ActivityController<MainActivity> app;
    public final DartExecutor dart;
    private final ServiceController<EvrovioSdkBackgroundService> service;
    private final int cloudCallsBefore;

    /**
     * Each test is a new process: the anti-theft SDK's singletons of the previous test (built on its
     * application context) are dropped, as a process start finds none.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {AntitheftManager.class, SettingsManager2.class, LockManager.class,
                LocationProvider.class, LocationTracker.class}) {
            clear(singleton, "instance");
        }
        for (String field : new String[] {"commandReceiver", "pushClient", "pushListener"}) {
            clear(AntitheftManager.class, field);
        }
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> owner, String staticField) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** AntitheftUtils, first loaded after the SDK made its settings in a real process, holds them. */
    private static void utilsLoaded() throws ReflectiveOperationException {
        Field settings = AntitheftUtils.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, SettingsManager2.getInstance());
    }

    /** The calls the cloud stand-in received from this test's process. */
    public List<CloudStandIn.Call> cloudCalls(String path, String method) {
        List<CloudStandIn.Call> all = cloud.calls();
        List<CloudStandIn.Call> mine = new ArrayList<>();
        for (CloudStandIn.Call call : all.subList(cloudCallsBefore, all.size())) {
            if (call.path.equals(path) && call.method.equals(method)) {
                mine.add(call);
            }
        }
        return mine;
    }

    private AntiTheftHost() throws Exception {
        freshProcess();
        cloud = CloudStandIn.start();
        cloudCallsBefore = cloud.calls().size();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = app.get().getFlutterEngine().getDartExecutor();
        Map<String, Object> channel = args("id", "appState");
        channel.put("name", "App state");
        channel.put("description", "Protection running");
        channel.put("shouldShowBadge", false);
        Map<String, Object> notification = args("id", 4711);
        notification.put("title", "Protected");
        notification.put("message", "Protection is running");
        notification.put("iconResName", "icon_list");
        notification.put("iconResDefType", "drawable");
        notification.put("channelSettings", channel);
        assertEquals(true, dart.callFromDart("evrovio_background_service", "startService",
                args("permanentServiceNotificationSettings", notification)).getValue());
        Intent start = repository.SignedInApp.startedService(context, EvrovioSdkBackgroundService.class);
        service = Robolectric.buildService(EvrovioSdkBackgroundService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        Map<String, Object> init = args("partnerId", "com.lantavia");
        init.put("appId", "security");
        init.put("firebaseId", "1043");
        init.put("clientId", "client-7");
        init.put("antiTheftMaxPhotos", 3);
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", init).getValue());
        utilsLoaded();
        assertEquals(true, call("login", args("token", cloud.issuePartnerToken("owner@example.com"))).getValue());
    }

    public static AntiTheftHost signedIn() throws Exception {
        return new AntiTheftHost();
    }

    /**
     * What the SDK hears when the subscription check finds anti-theft among the account's features
     * (the cloud stand-in sells none, so a test that needs the feature active says so itself).
     */
    public static void subscribeToAntiTheft() {
        Set<String> features = Collections.singleton("antitheft");
        FeaturesManager.INSTANCE.setCachedFeatures(features);
        ModulesManager.INSTANCE.sendOnFeaturesUpdated(features);
    }

    /** Signs out (the next test starts logged out) and stops the service and the activity. */
    public void close() throws Exception {
        call("logout", null);
        // the process ends: the SDK lets go of its receivers, tasks and instance
        if (AntitheftManager.isInitialized()) {
            AntitheftManager.dispose(true);
        }
        service.destroy();
        app.destroy();
        freshProcess();
    }

    public static Map<String, Object> args(String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        return args;
    }

    public DartExecutor.Reply call(String method, Map<String, Object> arguments) throws InterruptedException {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", method, arguments);
        waitFor(reply::isAnswered);
        assertTrue(method + " answered", reply.isAnswered());
        return reply;
    }

    /** Lets the background work started by a push run (half a second). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the condition holds (background work answers through it), 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }
}
