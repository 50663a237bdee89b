package com.lantavia.evrovio.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import androidx.test.core.app.ApplicationProvider;
import app.auth.login.KarmaAnalytics;
import app.lock2.AppList;
import applock.engine.AppLockEngine;
import com.lantavia.applock.sdk.internal.ui.HybridController;
import com.lantavia.applock.sdk.internal.ui.LockOverlay;
import app.lock2.AppLockManager;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.lantavia.evrovio.background_service.EvrovioSdkBackgroundService;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import standin.cloud.CloudStandIn;

/**
 * The app as Dart drives it for App Lock: MainActivity with its engine, the background service
 * started through "evrovio_background_service", the SDK initialised and signed in on "evrovio".
 */
final class AppLockHost {
    static final String CHAT = "com.example.chat";
    static final String BANK = "com.example.bank";

    final Application context = ApplicationProvider.getApplicationContext();
    final CloudStandIn cloud;
    final ActivityController<MainActivity> app;
    final ServiceController<EvrovioSdkBackgroundService> service;
    final DartExecutor dart;

    AppLockHost() throws Exception {
        cloud = CloudStandIn.start();
        installApp(CHAT, "Chat");
        installApp(BANK, "Bank");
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
        init.put("appLockMaxPhotos", 2);
        assertEquals(true, dart.callFromDart("evrovio", "initializeAndroid", init).getValue());
        dart.callFromDart("evrovio", "login", Collections.singletonMap("token", cloud.issuePartnerToken("ana@example.com")));
        waitFor(() -> Boolean.TRUE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));
    }

    void close() throws Exception {
        dart.callFromDart("evrovio", "logout", null);
        waitFor(() -> Boolean.FALSE.equals(dart.callFromDart("evrovio", "isLoggedIn", null).getValue()));
        KarmaAnalytics.INSTANCE.disposeKarma(disposed -> Unit.INSTANCE);
        service.destroy();
        app.destroy();
        CloudStandIn.stopRunning();
        // the SDK's singletons outlive the application Robolectric makes for each test
        if (AppLockManager.isInitialized()) {
            AppLockManager.requireInstance().dispose(true);
        }
        ReflectionHelpers.setStaticField(AppList.class, "instance", null);
        AppLockEngine.lastUnlockTime = 0;
        LockOverlay.debugFlag = false;
        ReflectionHelpers.setStaticField(HybridController.class, "instance", null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    static void installApp(String packageName, String label) throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * The account's Security subscription, valid for a day, as the subscription check stores it (the
     * stand-in cloud sells none: only a test sets one).
     */
    static void subscribe() throws Exception {
        Object store = ReflectionHelpers.getField(SubscriptionManager.getInstance(), "subsStore");
        JSONObject subscription = new JSONObject()
                .put("app_id", "com.lantavia.bms")
                .put("bundle_id", "bundle-bms")
                .put("end_date", System.currentTimeMillis() / 1000 + 86400)
                .put("status", 0);
        Method setJson = store.getClass().getDeclaredMethod("setSubscriptionJson", String.class, String.class);
        setJson.setAccessible(true);
        setJson.invoke(store, "com.lantavia.bms", subscription.toString());
        Method setIds = store.getClass().getDeclaredMethod("setAppIds", java.util.Set.class);
        setIds.setAccessible(true);
        setIds.invoke(store, Collections.singleton("com.lantavia.bms"));
    }

    /** Calls a method on "evrovio" and waits for its one answer. */
    DartExecutor.Reply call(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", method, args);
        waitFor(reply::isAnswered);
        assertTrue(method + " answered", reply.isAnswered());
        return reply;
    }

    /** The value of a call that must succeed. */
    Object value(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = call(method, args);
        assertTrue(method + ": " + reply, !reply.isError());
        return reply.getValue();
    }

    static Map<String, Object> arg(String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        return args;
    }
}
