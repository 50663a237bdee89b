package com.lantavia.evrovio.applock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import androidx.test.core.app.ApplicationProvider;
import app.lock2.AppList;
import app.lock2.AppLockManager;
import applock.engine.AppLockEngine;
import com.lantavia.applock.sdk.internal.ui.HybridController;
import com.lantavia.applock.sdk.internal.ui.LockOverlay;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.util.ReflectionHelpers;
import repository.SignedInApp;

/**
 * The signed-in app (MainActivity, the background service, the SDK initialised and signed in) with
 * two apps installed to lock; close also drops the app lock SDK's singletons.
 */
final class AppLockHost {
    static final String CHAT = "com.example.chat";
    static final String BANK = "com.example.bank";

    final SignedInApp app;
    final Application context;
    final DartExecutor dart;

    AppLockHost() throws Exception {
        installApp(CHAT, "Chat");
        installApp(BANK, "Bank");
        app = new SignedInApp();
        context = app.context;
        dart = app.dart;
    }

    void close() throws Exception {
        app.close();
        // the SDK's singletons outlive the application Robolectric makes for each test
        if (AppLockManager.isInitialized()) {
            AppLockManager.requireInstance().dispose(true);
        }
        ReflectionHelpers.setStaticField(AppList.class, "instance", null);
        AppLockEngine.lastUnlockTime = 0;
        LockOverlay.debugFlag = false;
        ReflectionHelpers.setStaticField(HybridController.class, "instance", null);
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

    /** Calls a method on "evrovio" and waits for its one answer. */
    DartExecutor.Reply call(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = dart.callFromDart("evrovio", method, args);
        SignedInApp.waitFor(reply::isAnswered);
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
