package app.lock2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.SharedUtils;
import com.lantavia.applock.sdk.commands.AppDetails;
import com.lantavia.applock.sdk.commands.AppLockError;
import com.lantavia.applock.sdk.commands.BluetoothDevice;
import com.lantavia.applock.sdk.commands.LockMode;
import com.lantavia.applock.sdk.commands.UnlockType;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;

import applock.engine.AppLockEngine;

import kotlin.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages a list of installed apps and their locked
 * state. Also holds a list of listeners that is notified
 * when the list changes.
 */
public class AppList {

    public Context context;

    private SharedPreferences prefs;

    public Set<AppDetails> apps;
    public Set<String> lockedPackages;
    public static AppList instance;

    public PackageManager pm;

    public List<Listener> listeners = new ArrayList<>();

    private static final Object lock = new Object();

    /**
     * Keeps the application context so the singleton holds no Activity. A package counts as locked
     * when its key exists in "locked.xml"; the stored value is never read, which is why unlocking
     * removes the key instead of writing false.
     */
    public AppList(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.prefs = context.getSharedPreferences("locked.xml", Context.MODE_PRIVATE);
        this.pm = context.getPackageManager();
        lockedPackages = new LinkedHashSet<>(prefs.getAll().keySet());
    }

    /**
     * Retrieves the unique instance for AppList.
     * @return the available instance.
     * @throws NotInitializedException if AppList wasn't initialized
     * through {@link #initialize(Context)} at this moment.
     */
    public static AppList getInstance() {
        // Reads the field once so the null check and the return see the same value.
        AppList appList = instance;
        if (appList == null) {
            throw new NotInitializedException("AppList wasn't initialized");
        }
        return appList;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore the given context.
     * Holding lock means concurrent first calls still create a single instance.
     */
    public static AppList initialize(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppList(context);
                AppList appList = instance;
                // Must run before setLocked, which iterates apps, and apps is only created in
                // getApps.
                appList.getApps();
                // setLocked ends with AppLockManager.requireInstance(), so the AppLockManager
                // instance must already be assigned. AppLockManager.getInstance assigns it before
                // calling initialize.
                instance.setLocked(AppLockPreferences.packageName, false);
            }
            return instance;
        }
    }

    /**
     * True only when the adapter is on, the Bluetooth permission is granted and at least one
     * device is both connected and trusted.
     */
    private boolean isTrustedBluetoothConnected() {
        AppLockManager appLockManager = AppLockManager.requireInstance();
        if (!appLockManager.isBluetoothEnabled() || !appLockManager.isBluetoothPermitted()) {
            return false;
        }
        for (BluetoothDevice device : appLockManager.getBluetoothDevices()) {
            if (device.isConnected() && device.isTrusted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one entry per launcher activity of the package. A package without one adds nothing, but
     * listeners are still notified. Needs getApps to have run first, because apps is only created
     * there.
     */
    public void populateForPackage(String packageName) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
            AppDetails appDetails = new AppDetails();
            appDetails.setPackageName(app.packageName);
            appDetails.setLocked(isLocked(app.packageName));
            synchronized (lock) {
                apps.add(appDetails);
            }
        }
        notifyListeners();
    }

    /**
     * Removes every stored key in one editor and applies once, then clears the cached flags.
     * Neither refreshLockState nor the listeners are called here.
     */
    public void unlockAll() {
        Set<String> set = prefs.getAll().keySet();
        SharedPreferences.Editor edit = prefs.edit();
        for (String s : set) {
            edit.remove(s);
            synchronized (lock) {
                lockedPackages.remove(s);
            }
        }
        edit.apply();
        synchronized (lock) {
            for (AppDetails app : apps) {
                app.setLocked(false);
            }
        }
    }

    /**
     * Gets all the apps that are installed on the device.
     *
     * @return list of {@link AppDetails}
     */
    /** The packages locked now (the weekly report counts them). */
    public Set<String> getLockedApps() {
        return lockedPackages;
    }

    public Set<AppDetails> getApps() {
        // Built once and cached. Later calls return the same set, kept current only by
        // populateForPackage and removePackage. A RemoteException leaves the set empty, and it is
        // not retried because apps is no longer null.
        if (apps == null) {
            apps = new LinkedHashSet<>();

            List<ApplicationInfo> installedApps = null;

            try {
                installedApps = SharedUtils.getInstalledApps(context, true, true);

            } catch (RemoteException e) {
                installedApps = null;
            }
            if (installedApps != null) {
                for (ApplicationInfo ai : installedApps) {

                    AppDetails appDetails = new AppDetails();
                    appDetails.setPackageName(ai.packageName);
                    appDetails.setLocked(isLocked(ai.packageName));

                    synchronized (lock) {
                        apps.add(appDetails);
                    }
                }
            }
        }
        return apps;
    }

    public boolean hasLockedApps() {
        synchronized (lock) {
            return !lockedPackages.isEmpty();
        }
    }

    /**
     * Any error from getWifiNetworkInfo counts as not trusted. The first and second values are
     * passed as the ssid and bssid of isTrustedWifi.
     */
    public boolean isTrustedWifiUnlock() {
        Triple<String, String, EvroVioResponseError<AppLockError.SmartUnlockError>> info = AppLockApi.getWifiNetworkInfo();
        EvroVioResponseError<AppLockError.SmartUnlockError> error = info.getThird();
        if (error == null) {
            return AppLockManager.requireInstance().isTrustedWifi(info.getFirst(), info.getSecond());
        }
        return false;
    }

    /**
     * Check if an app is locked.
     *
     * @param packageName is the app package name
     * @return true if app is locked or false otherwise.
     */
    public boolean isLocked(String packageName) {
        synchronized (lock) {
            return lockedPackages.contains(packageName);
        }
    }

    /**
     * Set the locked state of an app.
     *
     * @param packageName is the app package name
     * @param isLocked    indicates whether the app should be locked
     */
    public void setLocked(String packageName, boolean isLocked) {
        // Locking writes the key and unlocking deletes it, so the key scan in the constructor
        // rebuilds the same set after a restart.
        if (isLocked) {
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
            // update the cached value
            for (AppDetails app : apps) {
                // Entries with a null package name are skipped. Every entry with a matching name
                // is updated.
                if (app.getPackageName() != null && app.getPackageName().equals(packageName)) {
                    app.setLocked(isLocked);
                }
            }
        }
        // Re-evaluates whether polling should run. For example, it stops polling once the last
        // locked app is unlocked.
        AppLockManager appLockManager = AppLockManager.requireInstance();
        appLockManager.refreshLockState("restart");
    }

    /**
     * Checks whether the given app must be shown the lock screen, taking the
     * enabled smart unlock options (trusted Wi-Fi, trusted Bluetooth device,
     * unlock until screen lock) into account.
     *
     * @return true if the app is locked and no smart unlock applies, false otherwise
     */
    public boolean shouldRequireLock(String packageName) {
        // Checks run in a fixed order: trusted Wi-Fi, then trusted Bluetooth, then
        // until-screen-lock. The first that applies records a successful unlock and returns false.
        // Packages that are not locked return false with no side effect.
        boolean isLocked = isLocked(packageName);
        if (isLocked) {
            AppLockManager appLockManager = AppLockManager.requireInstance();
            // The Wi-Fi lookup runs even when the trusted Wi-Fi option is off, because the option
            // is only checked after it.
            boolean isTrustedWifi = isTrustedWifiUnlock();
            if (isTrustedWifi && appLockManager.isTrustedWifiOn()) {
                AppLockEngine.onSuccessfulUnlock(packageName, UnlockType.TRUSTED_WIFI);
                return false;
            }
            if (appLockManager.isBluetoothUnlockAvailable() && appLockManager.isSmartBluetoothEnabled() && isTrustedBluetoothConnected()) {
                AppLockEngine.onSuccessfulUnlock(packageName, UnlockType.TRUSTED_BLUETOOTH_DEVICE);
                return false;
            }
            LockMode mode = appLockManager.getLockMode();
            if (mode == LockMode.UNTIL_SCREEN_LOCK) {
                // Any nonzero lastUnlockTime counts, regardless of which package was unlocked.
                boolean unlocked = AppLockEngine.lastUnlockTime != 0;
                if (unlocked) {
                    AppLockEngine.onSuccessfulUnlock(packageName, UnlockType.UNTIL_SCREEN_LOCK);
                }
                return !unlocked;
            }
        }
        return isLocked;
    }

    /**
     * Notifies all registered listeners that the app list changed.
     */
    public void notifyListeners() {
        // Runs on the caller's thread and does not take lock. Null entries are skipped.
        for (Listener listener : listeners) {
            if (listener != null) {
                BDUtils.logDebugDebug("populate", "notify listeners(..)");
                listener.onChanged();
            }
        }
    }

    public void removePackage(String packageName) {
        // Unlocks first so the stored key and the lockedPackages entry are gone before the cache
        // entry is dropped.
        setLocked(packageName, false);
        synchronized (lock) {
            Iterator<AppDetails> iterator = apps.iterator();
            while (iterator.hasNext()) {
                AppDetails next = iterator.next();
                if (next.getPackageName() != null && next.getPackageName().equals(packageName)) {
                    iterator.remove();
                }
            }
        }
        notifyListeners();
    }

    public interface Listener {
        /**
         * Called when the app list changed.
         */
        void onChanged();
    }
}
