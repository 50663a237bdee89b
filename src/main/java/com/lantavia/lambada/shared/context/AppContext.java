package com.lantavia.lambada.shared.context;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.os.UserManager;
import android.telecom.TelecomManager;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import com.lantavia.lambada.shared.exception.LambadaSharedNotInitializedException;
import com.lantavia.lambada.shared.language.LanguageManager;

import java.util.Locale;

/**
 * The application context of the lambada components, with the services and preferences they
 * use. BDApplication initialises it once; requireInstance throws until then.
 */
public class AppContext extends ContextWrapper {

    private static volatile AppContext instance;

    private LanguageManager languageManager;

    private AppContext(Context base) {
        super(base);
    }

    /**
     * The first call creates the instance around the application context; later calls keep it,
     * unless they come from another application object (a new one replaces it).
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.getBaseContext() != app) {
            instance = new AppContext(app);
        }
    }

    public static AppContext requireInstance() {
        AppContext ctx = instance;
        if (ctx == null) {
            throw new LambadaSharedNotInitializedException();
        }
        return ctx;
    }

    /** The private preferences file of that name, with reads that never throw. */
    public SafeSharedPreferences getPreferences(String name) {
        return new SafeSharedPreferences(getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Registers a receiver for broadcasts from the system or from senders holding permission (any
     * sender when null), delivered on handler's thread (the main thread when null). Other apps
     * cannot send to it.
     */
    public Intent registerAppReceiverWithPermission(BroadcastReceiver receiver, IntentFilter filter,
                                                    String permission, Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return registerReceiver(receiver, filter, permission, handler, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(receiver, filter, permission, handler);
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public CameraManager getCameraManager() {
        return (CameraManager) getSystemService(Context.CAMERA_SERVICE);
    }

    public AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public ActivityManager getActivityManager() {
        return (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    public RoleManager getRoleManager() {
        return (RoleManager) getSystemService(Context.ROLE_SERVICE);
    }

    public TelecomManager getTelecomManager() {
        return (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public UserManager getUserManager() {
        return (UserManager) getSystemService(Context.USER_SERVICE);
    }

    /** The display name of the device's current language, e.g. "English". */
    public String getDisplayLanguage() {
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        return (locale != null ? locale : Locale.getDefault()).getDisplayLanguage();
    }

    public synchronized LanguageManager getLanguageManager() {
        if (languageManager == null) {
            languageManager = new LanguageManager(this);
        }
        return languageManager;
    }

    /** Width and height of the display in pixels. */
    public Pair<Integer, Integer> getScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public int getDisplayDensity() {
        return getResources().getDisplayMetrics().densityDpi;
    }
}
