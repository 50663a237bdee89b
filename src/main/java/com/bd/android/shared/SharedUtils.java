/*
 * Static helpers shared across the app: app version tracking, toasts, the app PIN and its cloud
 * sync, package and launcher queries, network checks, going to the home screen and a time-limited
 * debug log file. Most persistent state lives in the GlobalSettings singleton, which the version
 * methods initialize from the Context when getInstance returns null. The PIN and first-install
 * checks read GlobalSettings unless an ISharedUtils passed to mock takes them over. PIN sync runs
 * from setApplicationPIN, which turns the sync flag off, to sendAppPasswordAsync, which uploads
 * the PIN on a new thread and, on a non-200 response, queues a retry under an action that
 * performActionsAfterLogout later cancels. Setters of shared state lock on the class, while
 * getNimbusURLs and the crash reporter accessors read their fields without locking.
 */
package com.bd.android.shared;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.android.shared.crash.ICrashReporter;
import com.bd.android.shared.scheduler.BDTaskScheduler;
import com.bd.android.shared.toast.BDToast;

import app.cloud.CloudMessenger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import time.Clock;

public final class SharedUtils {
    public static final String SETTINGS_SERVICE = "connect/settings";
    private static final String TAG = "SharedUtils";
    /**
     * Same value as the literal -4400 that sendAppPassword returns when settings are missing or
     * the JSON cannot be built.
     */
    private static final int UNKNOWN_ERROR = -4400;
    /**
     * When false, getEulaAccepted reports the EULA as accepted whatever GlobalSettings holds.
     */
    private static boolean mUseEula = false;
    /**
     * Null until setNimbusURLs is called; getNimbusURLs then falls back to the default array.
     */
    private static String[] sNIMBUS_URLS = null;
    private static final String[] sNIMBUS_URLS_DEFAULT = {"nimbus.lantavia.net"};
    /**
     * Default reporter whose methods all do nothing, so callers can report without a null check
     * until setCrashReporter installs a real one.
     */
    private static ICrashReporter sCrashReporter = new ICrashReporter() {
        @Override
        public void report(Throwable throwable) {
        }

        @Override
        public void logcat(int priority, String tag, String msg) {
        }

        @Override
        public void log(String msg) {
        }
    };
    /**
     * When set through mock, this replaces GlobalSettings for storing the PIN, checking whether
     * one is saved and the first-install check.
     */
    private static ISharedUtils sSharedUtils = null;

    /**
     * Hook that takes over the PIN and first-install logic, so those answers can come from
     * somewhere other than GlobalSettings and the package manager.
     */
    public interface ISharedUtils {
        boolean isApplicationPinSaved();

        boolean isFirstInstall(Context context);

        void setApplicationPIN(String str);
    }

    /**
     * Passing null restores the GlobalSettings and package manager paths in setApplicationPIN,
     * isApplicationPINSaved and isFirstInstall.
     */
    public static synchronized void mock(ISharedUtils sharedUtils) {
        synchronized (SharedUtils.class) {
            sSharedUtils = sharedUtils;
        }
    }

    public static synchronized void setDeviceName(String deviceName) {
        synchronized (SharedUtils.class) {
            GlobalSettings.getInstance().setDeviceName(deviceName);
        }
    }

    public static synchronized String getDeviceName() {
        String deviceName;
        synchronized (SharedUtils.class) {
            deviceName = GlobalSettings.getInstance().getDeviceName();
        }
        return deviceName;
    }

    /**
     * Returns -1 for a null Context; otherwise the version code last stored by
     * saveRunningAppVersion, initializing GlobalSettings first when it is not yet set up.
     */
    public static int getPreviousAppVersionCode(Context ctx) {
        if (ctx == null) {
            return -1;
        }
        GlobalSettings settings = GlobalSettings.getInstance();
        if (settings == null) {
            settings = GlobalSettings.initialize(ctx);
        }
        return settings.getAppVersionCode();
    }

    /**
     * Records the current version code so that later calls to getAppVersionStatus compare against
     * it; call it only after reading the status for this run.
     */
    public static synchronized void saveRunningAppVersion(Context ctx) {
        synchronized (SharedUtils.class) {
            GlobalSettings settings = GlobalSettings.getInstance();
            if (settings == null) {
                settings = GlobalSettings.initialize(ctx);
            }
            settings.setAppVersionCode(BDUtils.getVersionCode(ctx));
        }
    }

    /**
     * Walks every interface and returns the first non-loopback address in enumeration order, which
     * may be IPv4 or IPv6; null when there is none or the interfaces cannot be listed.
     */
    static String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            BDUtils.logDebugError(null, "BDAndroidShared - SharedUtils - getLocalIpAddress: " + ex.toString());
            return null;
        }
    }

    /**
     * Compares the stored version code with the running one. Returns -2 for a null Context, 1 when
     * nothing is stored (stored value -1), 0 when equal, 2 on an upgrade and -1 on a downgrade;
     * for example stored 40 and current 41 gives 2, stored 41 and current 40 gives -1.
     */
    public static int getAppVersionStatus(Context ctx) {
        GlobalSettings settings;
        if (ctx == null) {
            return -2;
        }
        GlobalSettings instance = GlobalSettings.getInstance();
        if (instance == null) {
            settings = GlobalSettings.initialize(ctx);
        } else {
            settings = instance;
        }
        int prevVersion = settings.getAppVersionCode();
        if (-1 == prevVersion) {
            return 1;
        }
        int currVersion = BDUtils.getVersionCode(ctx);
        if (currVersion == prevVersion) {
            return 0;
        }
        if (currVersion > prevVersion) {
            return 2;
        }
        return -1;
    }

    /**
     * Shows nothing unless logging is enabled; the message is prefixed with "DEBUG: " and always
     * uses the long duration.
     */
    public static void makeToastDebug(Context ctx, String msg) {
        if (BDUtils.isLogEnabled()) {
            if (msg == null) {
                return;
            }
            makeToast(ctx, "DEBUG: " + msg, true, false);
        }
    }

    /**
     * Does nothing when the Context or message is null. The plain branch builds the toast from
     * text alone; the icon branch inflates toast_custom and fills its image and text views.
     */
    public static void makeToast(Context ctx, String msg, boolean longDuration, boolean iconLayout) {
        if (ctx != null && msg != null) {
            BDToast toast = null;
            if (!iconLayout) {
                toast = BDToast.makeText(ctx, msg, longDuration ? 1 : 0);
            } else {
                View layout = LayoutInflater.from(ctx).inflate(R.layout.toast_custom, null);
                ImageView image = (ImageView) layout.findViewById(R.id.ToastImage);
                image.setImageResource(R.drawable.icon_list);
                TextView text = (TextView) layout.findViewById(R.id.ToastText);
                text.setText(msg);
                toast = new BDToast(ctx);
                toast.setView(layout);
                // Only the long case sets a duration here, so a short icon toast keeps whatever
                // duration BDToast starts with.
                if (longDuration) {
                    toast.setDuration(1);
                }
            }
            toast.show();
        }
    }

    /**
     * Clears the stored PIN and cancels any queued PIN upload, using the same action string that
     * sendAppPassword enqueues on a failed send.
     */
    public static void performActionsAfterLogout(Context context) {
        setApplicationPIN(null);
        CloudMessenger.cancelCloudMessage(context, "com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE");
    }

    /**
     * Posts to the main looper so background threads can show toasts; the toast appears later,
     * after this method has returned.
     */
    public static void showToastOnUIThread(final Context ctx, final String msg, final boolean isLong, final boolean isIcon) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                SharedUtils.makeToast(ctx, msg, isLong, isIcon);
            }
        });
    }

    /**
     * Returns the stored array itself, not a copy, or the default list when none was set; setting
     * null brings the default back.
     */
    public static String[] getNimbusURLs() {
        String[] strArr = sNIMBUS_URLS;
        if (strArr != null) {
            return strArr;
        }
        return sNIMBUS_URLS_DEFAULT;
    }

    public static synchronized void setNimbusURLs(String[] urls) {
        synchronized (SharedUtils.class) {
            sNIMBUS_URLS = urls;
        }
    }

    /**
     * The XOR with true negates isEmpty, so null or empty input returns false before the matcher
     * ever sees it.
     */
    public static boolean checkEmail(String email) {
        return (TextUtils.isEmpty(email) ^ true) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Schedules a periodic task with id 0 for the named class, passing one day (86400 seconds) and
     * one hour (3600 seconds) as the two durations.
     */
    static void setRepeatingAlarm(Context appCtx, String className) {
        BDTaskScheduler scheduler = BDTaskScheduler.getInstance(appCtx);
        scheduler.schedulePeriodicTask(0, className, null, TimeUnit.DAYS.toSeconds(1), TimeUnit.HOURS.toSeconds(1), true, false);
    }

    public static synchronized void setEulaAccepted(boolean accepted) {
        synchronized (SharedUtils.class) {
            GlobalSettings.setEulaAccepted(accepted);
        }
    }

    public static void setUseEula(boolean useEula) {
        mUseEula = useEula;
    }

    /**
     * True whenever the EULA is not in use; otherwise the flag saved through setEulaAccepted.
     */
    public static boolean getEulaAccepted() {
        return !mUseEula || GlobalSettings.isEulaAccepted();
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Formats the current local time as month/day/year followed by 24-hour time; the English
     * locale keeps the output the same whatever the device language.
     */
    public static String getTimestamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss", Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    // Appends to bdhttp.txt on external storage for one hour after the first logged entry
    static synchronized void logToFileInDebug(String logContent) {
        // The first call ever stores the start time, even when logging is disabled, so the
        // one-hour window counts from that call.
        synchronized (SharedUtils.class) {
            boolean firstBdLog = true;
            if (0 == GlobalSettings.getStartLoggingTimestamp()) {
                firstBdLog = true;
            } else {
                firstBdLog = false;
            }
            if (firstBdLog) {
                GlobalSettings.setStartLoggingTimestamp(Clock.now());
            }
            // 3600000 ms is one hour; once it has passed, nothing more is written until the stored
            // start timestamp is reset elsewhere.
            if (BDUtils.isLogEnabled() && Clock.now() - GlobalSettings.getStartLoggingTimestamp() <= 3600000) {
                String storageState = Environment.getExternalStorageState();
                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;
                // A read-only mount marks storage available but not writeable, so writes only
                // happen when the state is exactly "mounted".
                if ("mounted".equals(storageState)) {
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = true;
                } else if ("mounted_ro".equals(storageState)) {
                    mExternalStorageAvailable = true;
                }
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    FileWriter writer = null;
                    try {
                        File directory = Environment.getExternalStorageDirectory();
                        File path = new File(directory.getAbsolutePath(), "bdhttp.txt");
                        // The first entry opens the file without append, so it starts fresh; later
                        // entries append to it.
                        writer = new FileWriter(path, !firstBdLog);
                        writer.write(logContent);
                        writer.write("\n\n");
                        // Each entry is followed by a blank line, a row of asterisks and another
                        // blank line to separate entries in the file.
                        writer.write("*******************************************************");
                        writer.write("\n\n");
                    } catch (IOException ex) {
                        BDUtils.logDebugError(TAG, "BDAndroidShared - SharedUtils - LogToFile: " + Log.getStackTraceString(ex));
                    } finally {
                        // Closed in finally so the file handle is released even when a write
                        // throws.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException ex) {
                                BDUtils.logDebugError(TAG, "IOException: " + Log.getStackTraceString(ex));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a mock, stores the PIN and turns password sync off, so the next sendAppPassword call
     * uploads it instead of returning early.
     */
    public static void setApplicationPIN(String appPIN) {
        ISharedUtils iSharedUtils = sSharedUtils;
        if (iSharedUtils != null) {
            iSharedUtils.setApplicationPIN(appPIN);
            return;
        }
        GlobalSettings.getInstance().setPassword(appPIN);
        GlobalSettings.getInstance().setPasswordSyncEnabled(false);
    }

    public static String getApplicationPINHash() {
        return GlobalSettings.getInstance().getPasswordMd5();
    }

    public static int getPassLen() {
        return GlobalSettings.getInstance().getPasswordLength();
    }

    /**
     * With a mock installed its answer wins; otherwise GlobalSettings decides whether a PIN
     * exists.
     */
    public static boolean isApplicationPINSaved() {
        ISharedUtils iSharedUtils = sSharedUtils;
        if (iSharedUtils != null) {
            return iSharedUtils.isApplicationPinSaved();
        }
        return GlobalSettings.getInstance().hasPassword();
    }

    /**
     * An app that has never been updated has equal first-install and last-update times, so
     * equality means first install; a missing package gives false.
     */
    public static boolean isFirstInstall(Context ctx) {
        ISharedUtils iSharedUtils = sSharedUtils;
        if (iSharedUtils != null) {
            return iSharedUtils.isFirstInstall(ctx);
        }
        boolean isFirstInstall = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            BDUtils.logDebugError(TAG, e.getMessage());
        }
        if (packageInfo != null) {
            isFirstInstall = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        }
        return isFirstInstall;
    }

    public static boolean passwordMatches(String password) {
        return GlobalSettings.getInstance().checkPassword(password);
    }

    /**
     * An empty or null package name means this app's own package. ApplicationInfo flag 1 is
     * FLAG_SYSTEM and 128 is FLAG_UPDATED_SYSTEM_APP, so updated system apps also count; an
     * unknown package gives false.
     */
    public static boolean isSystemApp(Context ctx, String packageName) {
        if (ctx == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = ctx.getPackageName();
        }
        PackageManager pm = ctx.getPackageManager();
        boolean isSysApp = false;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if ((info.flags & 1) != 0) {
                isSysApp = true;
            } else if ((info.flags & 128) != 0) {
                isSysApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
        }
        return isSysApp;
    }

    public static void setPasswordSync(boolean value) {
        GlobalSettings.getInstance().setPasswordSyncEnabled(value);
    }

    public static boolean getPasswordSync() {
        return GlobalSettings.getInstance().isPasswordSyncEnabled();
    }

    /**
     * Runs the upload on a new thread because sendAppPassword makes a network call; the response
     * code is discarded, and a failure is handled by the queued retry.
     */
    public static void sendAppPasswordAsync(final Context context, final String pin, final String instanceId, final JSONObject payload) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                SharedUtils.sendAppPassword(context, pin, instanceId, payload);
            }
        }).start();
    }

    private static int sendAppPassword(Context context, String pin, String instanceId, JSONObject payload) {
        // A sync flag already set means the PIN was uploaded, so 200 is returned without any
        // network call.
        if (GlobalSettings.getInstance() != null && GlobalSettings.getInstance().isPasswordSyncEnabled()) {
            return 200;
        }
        BDUtils.logDebugDebug(TAG, " begin sendAppPassword ...");
        int sent = -4400;
        try {
            GlobalSettings globalInstance = GlobalSettings.getInstance();
            if (globalInstance == null) {
                return sent;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("setting_name", "antitheft.android.apppin");
            jsonObject.put("setting_value", pin);
            BDUtils.logDebugDebug(TAG, "sendC2DM : " + jsonObject.optString("setting_name"));
            // On a 200 response the sync flag is set so later calls skip the upload; any other
            // code queues the same setting for a later retry under the PIN update action.
            int responseCode = CloudMessenger.sendCloudMessage(SETTINGS_SERVICE, "set_one", jsonObject, payload);
            if (200 != responseCode) {
                String action = "com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE";
                CloudMessenger.enqueueCloudMessage(context, action, SETTINGS_SERVICE, "set_one", instanceId, jsonObject);
            } else {
                globalInstance.setPasswordSyncEnabled(true);
            }
            BDUtils.logDebugDebug(TAG, "... end sendAppPassword");
            return responseCode;
        } catch (JSONException e) {
            BDUtils.logDebugError(TAG, "ATSDK - AntitheftManager - setAppPIN: " + e.toString());
            return -4400;
        }
    }

    /**
     * Lists only apps with a launcher activity, so a package with several such activities may
     * appear more than once. Both flags true returns every match, both false returns an empty
     * list, and only FLAG_SYSTEM decides the system/third-party split here.
     */
    public static List<ApplicationInfo> getInstalledApps(Context ctx, boolean getSysPackages, boolean getThirdPartyPackages) throws RemoteException {
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = new LinkedList<>();
        if (pm != null && (getSysPackages || getThirdPartyPackages)) {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> resolvedPackages = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo packageInfo : resolvedPackages) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageInfo.activityInfo.packageName, 0);
                    if (getSysPackages && getThirdPartyPackages) {
                        packages.add(applicationInfo);
                    } else {
                        boolean isSysPackage = (applicationInfo.flags & 1) != 0;
                        if (getSysPackages && isSysPackage) {
                            packages.add(applicationInfo);
                        } else if (getThirdPartyPackages && !isSysPackage) {
                            packages.add(applicationInfo);
                        }
                    }
                } catch (PackageManager.NameNotFoundException ex) {
                    String str = TAG;
                    BDUtils.logDebugError(str, "getInstalledApps(..) " + ex.getMessage());
                }
            }
        }
        return packages;
    }

    /**
     * Returns Long.MIN_VALUE when this app's package info cannot be found, so callers can tell
     * that apart from a real install time.
     */
    public static long getFirstInstallTime(Context ctx) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            return packageInfo.firstInstallTime;
        }
        return Long.MIN_VALUE;
    }

    /**
     * First tries the default home activity, but only if it also appears among all matching home
     * activities; if that is missing or fails to start, it launches the first home activity that
     * starts, and does nothing if none does.
     */
    public static void goHome(Context context) {
        final PackageManager pm = context.getPackageManager();
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity.
        final Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo defaultHome = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName defaultHomeActivity = null;
        if (defaultHome != null && defaultHome.activityInfo != null) {
            defaultHomeActivity = new ComponentName(defaultHome.activityInfo.packageName, defaultHome.activityInfo.name);
        }
        Intent query = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        List<ResolveInfo> allHomes = pm.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY);
        if (defaultHomeActivity != null) {
            Iterator<ResolveInfo> it = allHomes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ResolveInfo resInfo = it.next();
                ComponentName componentName = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                // compareTo returns 0 only when both the package and the class name match.
                if (defaultHomeActivity.compareTo(componentName) == 0) {
                    try {
                        context.startActivity(homeIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
                        // Leaves the default-home loop so the fallback below can try each home
                        // activity in turn.
                        break;
                    }
                }
            }
        }
        Iterator<ResolveInfo> it = allHomes.iterator();
        while (it.hasNext()) {
            ResolveInfo resInfo = it.next();
            ComponentName componentName = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            // RESET_TASK_IF_NEEDED brings an existing home task to its root state rather than
            // stacking a new one.
            Intent launchIntent = new Intent().setComponent(componentName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                context.startActivity(launchIntent);
                return;
            } catch (ActivityNotFoundException e) {
                BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI; no active network gives false.
     */
    public static boolean isInternetOnThroughWIFI(Context ctx) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService("connectivity");
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        }
        int netId = netInfo.getType();
        return 1 == netId;
    }

    /**
     * Returns the enabled flag, so an installed but disabled app reports false just like a missing
     * one.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Falls back to the package name itself when the package is not found; a null name returns
     * null before the package manager is used.
     */
    public static String getAppNameFromPackage(Context ctx, String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String packageNameFinal = (String) (ai != null ? pm.getApplicationLabel(ai) : packageName);
        return packageNameFinal;
    }

    /**
     * Returns null unless the active network is Wi-Fi or when the Wi-Fi service is unavailable;
     * the service is taken from the application Context.
     */
    public static WifiInfo getConnectedWifiInfo(Context context) {
        if (!isInternetOnThroughWIFI(context)) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        if (wm == null) {
            return null;
        }
        return wm.getConnectionInfo();
    }

    /**
     * Replaces the no-op default; callers obtain it through getCrashReporter.
     */
    public static void setCrashReporter(ICrashReporter crashReporter) {
        sCrashReporter = crashReporter;
    }

    public static ICrashReporter getCrashReporter() {
        return sCrashReporter;
    }

    /** Whether the app has a PIN (the anti-theft and app lock PIN). */
    public static boolean isActivated() {
        return isApplicationPINSaved();
    }

    /** Whether the PIN typed is the app's PIN. */
    public static boolean isPinValid(String pin) {
        // Checks that a PIN is saved before comparing, so with no PIN every input is rejected.
        return isApplicationPINSaved() && passwordMatches(pin);
    }

    public static int getPinLength() {
        return getPassLen();
    }

    /** Sends the app's PIN to the cloud on a thread of its own (see sendAppPasswordAsync). */
    public static void sendAppPinAsync(Context context, String pin, String instanceId, JSONObject payload) {
        sendAppPasswordAsync(context, pin, instanceId, payload);
    }

    public static boolean isLoggedIn() {
        return com.bd.android.connect.login.ConnectAccountUtils.isLoggedIn();
    }

    public static void logInfo(String tag, String msg) {
        BDUtils.logInfo(tag, msg);
    }

    public static boolean isNetworkConnected(Context context) {
        return BDUtils.isNetworkConnected(context);
    }

    /** An id for a view made in code, unique among the app's views. */
    public static int newViewId() {
        return View.generateViewId();
    }
}
