/*
 * Singleton that holds the set of locked package names, saved as keys of the locked.xml
 * preferences, and a set of launchable app entries loaded in the background for display. Locking a
 * package updates the preferences, the in-memory set, the matching entries and the app.lock2
 * AppList copy, and then asks AppLockManager to refresh polling. isBlocked combines the locked set
 * with the trusted Wi-Fi and until-screen-lock states and shows their toasts at most once per
 * configured period. A static lock object guards the locked set and the app set across the loader
 * and other callers.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.SharedUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.biometric.AppEntry;
import com.chilisecurity.security.R;
import com.squareup.phrase.Phrase;
import time.Clock;

public class ApplockManager {

    /**
     * Callbacks for the app list loader; load start and load finish are delivered on the main
     * thread.
     */
    public interface ApplockListener {
        void onAppsChanged();
        void onLoadStarted();
        void onLoadFinished();
    }

    protected static ApplockManager instance;
    /**
     * Static, so one lock guards instance creation, lockedPackages and apps.
     */
    private static final Object lock = new Object();

    protected Context context = null;
    protected PackageManager packageManager = null;
    /**
     * Import apps on a different thread
     */
    protected Set<AppEntry> apps;

    /**
     * Not guarded by lock, unlike apps and lockedPackages.
     */
    protected List<ApplockListener> listeners = new ArrayList<ApplockListener>();
    private SharedPreferences prefs = null;

    /**
     * Mirror of the preference keys: a present key means the package is locked, whatever value is
     * stored under it.
     */
    protected Set<String> lockedPackages = null;

    /**
     * Keeps the application context so the singleton holds no activity; the locked set starts as
     * every key in locked.xml.
     */
    protected ApplockManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("locked.xml", Context.MODE_PRIVATE);
        packageManager = this.context.getPackageManager();
        lockedPackages = new LinkedHashSet<>(prefs.getAll().keySet());
    }

    public static ApplockManager getInstance() {
        if(instance == null) {
            throw new NotInitializedException("ApplockManager wasn't initialized");
        }
        return instance;
    }

    /**
     * The first call creates the instance, starts loading apps and unlocks
     * AppLockSettings.securityPackage, so that package cannot stay locked. getApps runs first so
     * that apps is non-null when setLocked walks it. setLocked calls AppLockManager.getInstance,
     * which AppLockManager.initialize has already set by this point.
     */
    public static ApplockManager initialize(Context context) {
        synchronized(lock) {
            if(instance == null) {
                instance = new ApplockManager(context);
                instance.getApps();
                instance.setLocked(AppLockSettings.securityPackage, false);
            }
        }
        return instance;
    }

    /**
     * Adds one entry per launcher activity of the package, using the flattened component name as
     * iconUrl, so a package with two launcher activities gives two entries. Listeners are notified
     * even when no activity is found.
     */
    public void loadAppsForPackage(String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(main, 0);
        for (ResolveInfo info : apps) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            AppEntry entry = new AppEntry();
            entry.packageName = appInfo.packageName;
            // A plain class name such as com.example.MainActivity has no slash, so unflattening
            // returns null and the component is built from the package and that name.
            ComponentName componentName = ComponentName.unflattenFromString(info.activityInfo.name);
            if (componentName == null) {
                componentName = new ComponentName(appInfo.packageName, info.activityInfo.name);
            }
            entry.iconUrl = componentName.flattenToString();
            entry.enabled = isPackageLocked(appInfo.packageName);
            entry.label = info.activityInfo.loadLabel(packageManager).toString();
            synchronized (lock){
                this.apps.add(entry);
            }
        }
        notifyAppsChanged();
    }

    /**
     * Removes every stored key, mirrors each removal into lockedPackages and the app.lock2
     * AppList, and then marks all entries unlocked. Unlike setLocked, it does not refresh polling.
     */
    public void unlockAll(){
        SharedPreferences.Editor edit = prefs.edit();

        Set<String> toUnlock = prefs.getAll().keySet();
        for(String packageName: toUnlock) {
            edit.remove(packageName);
            synchronized (lock) {
                lockedPackages.remove(packageName);
            }
            if (app.lock2.AppList.instance != null) {
                app.lock2.AppList.instance.setLocked(packageName, false);
            }
        }
        // The preferences are written once, after the loop, asynchronously through apply.
        edit.apply();
        synchronized (lock) {
            for (AppEntry e: apps) {
                e.enabled = false;
            }
        }
    }

    /**
     * Advances the trusted-Wi-Fi status from whether the current network is trusted. On a trusted
     * network both enabled states move to TOAST_NOT_SHOWN. TOAST_NOT_SHOWN shows the auto-trust
     * toast and moves to TOAST_SHOWN once the period has passed. TOAST_SHOWN falls back to
     * TOAST_NOT_SHOWN when the network stops being trusted. Other states, such as TCW_DISABLED,
     * are left unchanged.
     */
    private void applyTcwState(AppLockSettings.SmartWifiStatus tcwState) {

        AppLockSettings appLockSettings = AppLockSettings.requireInstance();
        android.net.wifi.WifiInfo connectionInfo = SharedUtils.getConnectedWifiInfo(context);
        boolean isTrusted = appLockSettings.isTrustedWifi(connectionInfo);

        switch (tcwState){
            case TCW_ENABLED:
                if(isTrusted){
                    appLockSettings.setSmartWifiStatus(AppLockSettings.SmartWifiStatus.TCW_ENABLED_TOAST_NOT_SHOWN);
                }
                break;
            case TCW_ENABLED_TOAST_NOT_SHOWN_FROM_DIALOG:
                if(isTrusted){
                    appLockSettings.setSmartWifiStatus(AppLockSettings.SmartWifiStatus.TCW_ENABLED_TOAST_NOT_SHOWN);
                }
                break;
            case TCW_ENABLED_TOAST_NOT_SHOWN:
                if(isTrusted){
                    if(isTrustExpired(AppLockSettings.UnlockSuspendType.SU_TRUST_CURRENT_WIFI)) {
                        SharedUtils.showToastOnUIThread(context, getAppName(R.string.autotrust_msg, context), true, isLegacyAndroid());
                        // The toast time is saved so that the next isTrustExpired check measures
                        // the period from now.
                        appLockSettings.setLastToastTimestamp(Clock.now(), AppLockSettings.UnlockSuspendType.SU_TRUST_CURRENT_WIFI);
                        appLockSettings.setSmartWifiStatus(AppLockSettings.SmartWifiStatus.TCW_ENABLED_TOAST_SHOWN);
                    }
                }
                break;
            case TCW_ENABLED_TOAST_SHOWN:
                if(!isTrusted){
                    appLockSettings.setSmartWifiStatus(AppLockSettings.SmartWifiStatus.TCW_ENABLED_TOAST_NOT_SHOWN);
                }
                break;
        }
    }

    /**
     * Returns true, so a locked app stays open, while the until-screen-lock state is either
     * enabled value; any other state returns false. In TOAST_NOT_SHOWN it shows the toast and
     * moves to TOAST_SHOWN once the period has passed; otherwise it stays in that state and tries
     * again on the next call.
     */
    private boolean handleUntilScreenLock() {
        AppLockSettings appLockSettings = AppLockSettings.requireInstance();
        AppLockSettings.UntilScreenLockState uusl = AppLockSettings.UntilScreenLockState.valueOf(appLockSettings.getUnlockUntilScreenLockState());
        if (uusl.equals(AppLockSettings.UntilScreenLockState.UUSL_ENABLED_TOAST_NOT_SHOWN)) {

            if(isTrustExpired(AppLockSettings.UnlockSuspendType.SU_UNTIL_SCREEN_LOCK)) {
                SharedUtils.showToastOnUIThread(context, getAppName(R.string.till_screen_off_msg, context), true, isLegacyAndroid());
                appLockSettings.setLastToastTimestamp(Clock.now(), AppLockSettings.UnlockSuspendType.SU_UNTIL_SCREEN_LOCK);
                appLockSettings.setUnlockUntilScreenLockState(AppLockSettings.UntilScreenLockState.UUSL_ENABLED_TOAST_SHOWN);
            }
            return true;
        } else if (uusl.equals(AppLockSettings.UntilScreenLockState.UUSL_ENABLED_TOAST_SHOWN)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the elapsed time with the toast period in days, and a period of 0 always counts as
     * expired. For example, with a period of 7 and a toast saved 8 days ago, 8 days is at least 7
     * days, so the result is true. The absolute value treats a saved time in the future as elapsed
     * by its distance.
     */
    private boolean isTrustExpired(AppLockSettings.UnlockSuspendType type) {
        long period = AppLockManager.getInstance().getToastPeriod();
        if(period == 0L) return true;

        long savedTime = AppLockSettings.requireInstance().getLastToastTimestamp(type);
        return Math.abs(Clock.now() - savedTime) >= TimeUnit.DAYS.toMillis(period);
    }

    /**
     * Before Android R it returns the plain string; from R on it uses the _gt11 variant with
     * app_name filled in through a Phrase template. Any other resource id gives an empty string.
     */
    private String getAppName(int resourceId, Context context) {
        String output = "";
        if(resourceId == R.string.autotrust_msg) {
            output = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? context.getString(resourceId) : Phrase.from(context, R.string.autotrust_msg_gt11).put("app_name", context.getString(R.string.app_name)).format().toString();
        } else if (resourceId == R.string.till_screen_off_msg) {
            output = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? context.getString(resourceId) : Phrase.from(context, R.string.till_screen_off_msg_gt11).put("app_name", context.getString(R.string.app_name)).format().toString();
        }
        return output;
    }

    /**
     * Creates the set once and returns it immediately, while it is still empty; the background
     * load fills it later through loadAppsForPackage and reports progress to the listeners. The
     * Runnable posted to the main looper makes sure the AsyncTask is created and executed on the
     * main thread.
     */
    public Set<AppEntry> getApps() {
        BDUtils.logDebug("populate", "getAll(..)");
        if(apps == null){
            apps = new LinkedHashSet<>();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    new AsyncTask<Void, AppEntry, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {

                            List<ApplicationInfo> installedLaunchableApps = null;
                            try {
                                // A RemoteException leaves the list null, so no entries are
                                // published, but load start and load finish still fire.
                                installedLaunchableApps = SharedUtils.getInstalledApps(context, true, true);
                            } catch (RemoteException ignored) {}

                            if(installedLaunchableApps != null){
                                for (ApplicationInfo installedLaunchableApp : installedLaunchableApps) {
                                    AppEntry entry = new AppEntry();
                                    entry.packageName = installedLaunchableApp.packageName;
                                    entry.enabled = isPackageLocked(entry.packageName);
                                    entry.label = installedLaunchableApp.loadLabel(packageManager).toString();
                                    publishProgress(entry);
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(AppEntry... values) {
                            super.onProgressUpdate(values);
                            AppEntry appEntry = values[0];
                            if(appEntry != null && !appEntry.packageName.equals(AppLockSettings.securityPackage)) {
                                loadAppsForPackage(appEntry.packageName);
                            }
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            notifyLoadFinished();
                        }

                        @Override
                        protected void onPreExecute() {
                            notifyLoadStarted();
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
        return apps;
    }

    /**
     * Rebuilds the set from preferences only if it is null, and returns the field itself, so later
     * setLocked changes show through it.
     */
    public Set<String> getLockedPackages() {
        synchronized (lock) {
            if (lockedPackages == null) {
                lockedPackages = new LinkedHashSet<>(prefs.getAll().keySet());
            }
            return lockedPackages;
        }
    }

    /**
     * AppLockManager uses this to decide whether polling should run.
     */
    public boolean hasLockedApps() {
        synchronized (lock) {
            return (lockedPackages.size() > 0);
        }
    }

    public boolean isPackageLocked(String packageName) {
        synchronized (lock) {
            return lockedPackages.contains(packageName);
        }
    }

    public boolean isLocked(String packageName) {
        synchronized (lock) {
            return lockedPackages.contains(packageName);
        }
    }

    /**
     * Advances the trusted-Wi-Fi status first and then checks the current network. Trust counts
     * only when the network is trusted and the status read before the update is not TCW_DISABLED.
     */
    protected boolean isWifiTrusted() {
        AppLockSettings appLockSettings = AppLockSettings.requireInstance();

        AppLockSettings.SmartWifiStatus tcwState = AppLockSettings.SmartWifiStatus.valueOf(appLockSettings.getSmartWifiStatusName());
        applyTcwState(tcwState);

        android.net.wifi.WifiInfo connectionInfo = SharedUtils.getConnectedWifiInfo(context);

        return appLockSettings.isTrustedWifi(connectionInfo) && !tcwState.equals(AppLockSettings.SmartWifiStatus.TCW_DISABLED);
    }


    /**
     * Saves the change, updates the in-memory set and the matching entries, mirrors the change
     * into app.lock2 AppList, and then refreshes polling. This way the first lock can start the
     * service and removing the last lock stops it.
     */
    public void setLocked(String packageName, boolean locked) {
        if(locked) {
            prefs.edit().putBoolean(packageName, true).apply();
            synchronized (lock) {
                lockedPackages.add(packageName);
            }
        } else {
            prefs.edit().remove(packageName).apply();
            synchronized (lock) {
                lockedPackages.remove(packageName);
            }
        }
        synchronized (lock) {
            for (AppEntry e: apps) {
                if(e.packageName.equals(packageName)) {
                    e.enabled = locked;
                }
            }
        }
        // The app lock module (app.lock2) that locks the apps keeps its own copy of the same set.
        if (app.lock2.AppList.instance != null) {
            app.lock2.AppList.instance.setLocked(packageName, locked);
        }
        AppLockManager.getInstance().refreshPolling("restart");
    }

    /**
     * A locked package is let through on a trusted network, or in UNTIL_SCREEN_LOCK mode while the
     * until-screen-lock state is enabled; otherwise the locked flag is returned as it is. Unlocked
     * packages skip both checks, so their toasts and state changes never run.
     */
    public boolean isBlocked(String packageName) {
        boolean locked = isLocked(packageName);
        if (locked) {
            if(isWifiTrusted()){
                return false;
            }
            if (AppLockManager.getInstance().getLockModeValue() == AppLockManager.LockMode.UNTIL_SCREEN_LOCK) {
                if(handleUntilScreenLock()){
                    return false;
                }
            }
        }
        return locked;
    }


    /**
     * Walks the listeners without holding lock and skips null entries.
     */
    protected void notifyAppsChanged() {
        for(ApplockListener l: listeners) {
            if(l != null){
                BDUtils.logDebug("populate", "notify listeners(..)");
                l.onAppsChanged();
            }
        }
    }

    protected void notifyLoadFinished() {
        for(ApplockListener l: listeners) {
            if(l != null){
                l.onLoadFinished();
            }
        }
    }

    protected void notifyLoadStarted() {
        for(ApplockListener l: listeners) {
            if(l != null){
                l.onLoadStarted();
            }
        }
    }

    /**
     * Unlocks the package first, which also refreshes polling, then drops every entry of the
     * package from the app set and notifies the listeners.
     */
    public void removePackage(String packageName) {
        setLocked(packageName, false);
        synchronized (lock) {
            Iterator<AppEntry> it = apps.iterator();
            while(it.hasNext()){
                if(it.next().packageName.equals(packageName)){
                    it.remove();
                }
            }
        }
        notifyAppsChanged();
    }

    /**
     * True below Android R; this is passed to the toast helper and matches the check in
     * getAppName.
     */
    private boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    public void addListener(ApplockListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ApplockListener listener) {
        listeners.remove(listener);
    }

}
