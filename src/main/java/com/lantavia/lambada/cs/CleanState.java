/*
 * Tracks whether every installed package has a clean scan-cache entry or is preinstalled or
 * allow-listed, and records when that clean state was entered. Cache updates reach onCacheChanged
 * through CacheListener; it either drops the state at once or re-evaluates all packages.
 * scheduleRescan forces the state dirty and locked, refreshes the cache, queues the package name
 * and enqueues a delayed, network-bound RescanWorker. The worker unlocks the state, takes the
 * queue and rescans. The state lives in one shared instance and is only reported when both the
 * static switch and the settings allow it.
 */
package com.lantavia.lambada.cs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import lambada.cache.CacheChangeListener;
import lambada.cache.CacheEntry;

import com.lantavia.lambada.scanner.PrescanCache;
import com.lantavia.lambada.shared.context.AppContext;

import app.clean.ControlStage;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.device.AppStateManager;

import app.event.model.Event2;
import app.event.model.EventType;

import app.evrovio.Logger;

import reporting.ErrorReporter;

import app.defaults.AppInstallSensor;
import app.defaults.BaseMonitor;

import startup.AppInitializer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class CleanState {
    private static CleanState instance;
    /**
     * When true, forces enabled to false both in the constructor and in setEnabled, whatever the
     * settings say.
     */
    private static boolean disabled = false;

    private final String logTag;
    private final WorkManager workManagerHelper;
    private final PrescanCache packageCache;
    private final CacheListener cacheListener;
    private final ControlStage appSettings;
    private final SharedPreferences prefs;
    private final ErrorReporter crashReporter;
    private final Logger logTagFactory;
    private final AppStateManager ruleSet;

    /**
     * Read through isCleanState only together with enabled, so a stale true is hidden while the
     * component is disabled.
     */
    private boolean inCleanState;
    /**
     * Set by scheduleRescan through resetCleanState and cleared by RescanWorker.doWork, start and
     * stop; while set, evaluateState returns early and unlocked flag updates are dropped.
     */
    private boolean stateLocked;  // set clean state and ignore normal verifications if true
    private boolean enabled;

    /**
     * Names waiting for RescanWorker; null means a full rescan was requested or the component was
     * stopped, and the worker swaps in a fresh queue under this instance's monitor.
     */
    private ConcurrentLinkedQueue<String> pendingPackages;

    private CleanState(AppContext appContext) {
        inCleanState = false;
        stateLocked = false;

        crashReporter = ErrorReporter.getInstance();

        logTagFactory = Logger.getInstance();
        logTag = logTagFactory.getTag(this);

        pendingPackages = new ConcurrentLinkedQueue<>();
        workManagerHelper = WorkManager.getInstance(appContext);
        packageCache = PrescanCache.getInstance(appContext);
        cacheListener = new CacheListener();
        PrescanCache.addListener(cacheListener);

        appSettings = ControlStage.getInstance(appContext);
        // This preference file holds only the time the clean state was last entered.
        prefs = appContext.getPreferences("LMB_CLEAN_STATE");

        ruleSet = AppStateManager.getInstance();

        if (disabled) {
            enabled = false;
        } else {
            enabled = appSettings.isCleanStateEnabled();
        }

        if (enabled) {
            start();
        }
    }

    /**
     * Cancels the pending rescan, drops queued names and detaches from the cache, so a later start
     * begins dirty and unlocked.
     */
    private void stop() {
        workManagerHelper.cancelUniqueWork("Lambada.CleanState.RescanWorker");

        if (pendingPackages != null) {
            pendingPackages.clear();
        }
        pendingPackages = null;

        PrescanCache.removeListener(cacheListener);

        inCleanState = false;
        stateLocked = false;
    }

    /**
     * Evaluates at once so an enabled component reports clean as soon as every installed package
     * already has a clean entry.
     */
    private void start() {
        inCleanState = false;
        stateLocked = false;
        PrescanCache.addListener(cacheListener);

        evaluateState();
    }

    private void resetCleanState() {
        if (!enabled) {
            return;
        }

        // Passing locked=true makes the call apply even if already locked, forcing the state dirty
        // until the worker unlocks it.
        setCleanStateFlags(false, true);
        stateLocked = true;
    }

    /**
     * Returns 0 when the clean state was never entered, so getTimeSinceCleanState then returns the
     * full current epoch time in milliseconds.
     */
    private long getTimeInCleanState() {
        return prefs.getLong("time_in_clean_state", 0);
    }

    public static synchronized CleanState getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new CleanState(appContext);
        }

        return instance;
    }

    /**
     * True only when settings exist, the event's type is a clean-state trigger and the event is
     * neither critical nor suspicious; a trigger-type event marked critical gives false.
     */
    public static boolean isWhitelisted(Event2 event) {
        boolean paranoid = false;
        ControlStage appSettings = ControlStage.getInstance(AppContext.requireInstance());
        if (appSettings != null) {
            boolean whitelisted = appSettings.getCleanStateTriggers().contains(event.getEventType());
            if (whitelisted && !event.isCritical() && !event.isSuspicious()) {
                paranoid = true;
            }
            return paranoid;
        }

        return false;
    }

    private void saveTimeInCleanState() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time_in_clean_state", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * An unlocked update is ignored while locked, while a locked update always applies; the
     * timestamp is saved only on a dirty-to-clean change, not when clean is set again.
     */
    private void setCleanStateFlags(boolean cleanState, boolean locked) {
        if (!locked && stateLocked) {  // only set "locking" now
            return;
        }

        stateLocked = locked;
        if (cleanState != inCleanState) {  // save time when entering into clean state
            if (cleanState) {
                saveTimeInCleanState();
            }
        }
        inCleanState = cleanState;
    }

    private boolean isTrusted(String packageName) {
        return ruleSet.isPreinstalled(packageName) || ruleSet.isInAllowList(packageName);
    }

    /**
     * True when any of the monitor's event types is also a clean-state trigger; a null trigger set
     * gives false.
     */
    public boolean sharesCategory(BaseMonitor monitor) {
        Set<EventType> enabledCategories = appSettings.getCleanStateTriggers();
        Set<EventType> tags = monitor.getEventTypes();

        if (enabledCategories != null) {
            return !Collections.disjoint(enabledCategories, tags);
        }

        return false;
    }

    public long getTimeSinceCleanState() {
        return System.currentTimeMillis() - getTimeInCleanState();
    }

    /**
     * Preinstalled packages never trigger a rescan; a null name refreshes the whole cache instead
     * of one entry.
     */
    public void scheduleRescan(String packageName) {
        if (!enabled) {
            return;
        }

        if (ruleSet.isPreinstalled(packageName)) {
            return;
        }

        // Locking first means cache changes before the worker runs cannot move the state back to
        // clean.
        resetCleanState();
        synchronized (this) {
            if (packageName == null) {
                packageCache.refreshAll();
                // A null queue tells the worker to scan every package, and further names are not
                // queued until the worker replaces it.
                pendingPackages = null;
            } else {
                packageCache.refresh(packageName);
                if (pendingPackages != null) {
                    pendingPackages.add(packageName);
                }
            }
        }

        // REPLACE cancels any pending request, so repeated calls restart the delay and collapse
        // into one run after the last call.
        long delay = appSettings.getForcedCleanStateTime();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RescanWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();
        workManagerHelper.enqueueUniqueWork("Lambada.CleanState.RescanWorker",
                ExistingWorkPolicy.REPLACE, request);
    }

    public CacheEntry getCacheEntry(String packageName, boolean checked) {
        return packageCache.lookup(packageName, checked);
    }

    /**
     * Returns the entry in every case; a clean, not-failed entry with rescanInvalid set also
     * triggers a full re-evaluation as a side effect.
     */
    public CacheEntry getCheckedCacheEntry(String packageName, boolean checked, boolean rescanInvalid) {
        CacheEntry entry = getCacheEntry(packageName, checked);
        if (entry != null) {
            if (entry.isClean() && !entry.isFailed()) {
                if (rescanInvalid) {
                    evaluateState();
                }
            }
        }

        return entry;
    }

    public int getCacheSize() {
        return packageCache.getStaleCount();
    }

    public boolean isCleanState() {
        return enabled && inCleanState;
    }

    /**
     * Re-evaluates the overall state as a side effect whenever the package's entry is clean and
     * not failed.
     */
    public boolean isPackageClean(String packageName) {
        CacheEntry entry = getCheckedCacheEntry(packageName, true, true);
        return entry != null && entry.isClean();
    }

    public void evaluateState() {
        if (!enabled) {
            return;
        }
        if (stateLocked) {
            return;
        }

        if (packageCache == null) {
            crashReporter.report(new NullPointerException("cache"));
            return;
        }

        HashSet<String> installedPackages = AppInstallSensor.getInstance().getPendingPackages();
        // With no package data the flags are left as they are rather than guessed.
        if (installedPackages.size() == 0) {
            return; // we don't have any package data, cannot decide clean state
        }

        // we can't determine clean state if there is no cache entry for a certain package
        // TRUSTED apps are assumed to be clean
        boolean cleanState = true;
        // Stops at the first package that has no clean entry and is not trusted. For {a, b} with a
        // clean and b missing but allow-listed the result is clean; if b is not trusted, the
        // result is dirty.
        for (String packageName : installedPackages) {
            CacheEntry entry = getCacheEntry(packageName, false);
            if ((entry == null || !entry.isClean()) && !isTrusted(packageName)) {
                cleanState = false;
                break;
            }
        }

        setCleanStateFlags(cleanState, false);
    }

    /**
     * Returns early when the value is unchanged, so start and stop never run twice in a row.
     */
    public void setEnabled(boolean en) {
        if (disabled) {
            en = false;
        }

        if (enabled == en) {
            return;
        }

        enabled = en;
        if (enabled) {
            start();
        } else {
            stop();
        }
    }

    public void onCacheChanged(String packageName) {
        if (!enabled) {
            return;
        }

        if (packageCache == null) {
            crashReporter.report(new NullPointerException("cache"));
            return;
        }

        // With rescanInvalid set, a clean entry may already have re-evaluated the state here.
        CacheEntry entry = getCheckedCacheEntry(packageName, false, true);
        if (entry == null) {
            crashReporter.report(new NullPointerException("cache entry"));
            return;
        }

        // A single dirty untrusted package is enough to leave the clean state, so the other
        // packages are not checked.
        if (!entry.isClean() && !isTrusted(packageName)) {
            setCleanStateFlags(false, false);
            return;
        }

        // verify state only if the current state is dirty
        if (!inCleanState) {
            evaluateState();
        }
    }

    public static class RescanWorker extends Worker {
        private final String logTag;
        private final AppContext appContext;
        private final Logger logTagFactory;

        public RescanWorker(Context appContext, WorkerParameters params) {
            super(appContext, params);

            AppInitializer.init(appContext);
            logTagFactory = Logger.getInstance();
            logTag = logTagFactory.getTag(this);
            this.appContext = AppContext.requireInstance();
        }

        @Override
        public ListenableWorker.Result doWork() {
            CleanState cs = CleanState.getInstance(appContext);
            // Cleared before scanning so later evaluations and flag updates are no longer ignored.
            cs.stateLocked = false;

            ConcurrentLinkedQueue<String> queue;
            // scheduleRescan adds names under the same monitor, so names added after this swap go
            // into the new queue for the next run.
            synchronized (cs) {
                queue = cs.pendingPackages;
                cs.pendingPackages = new ConcurrentLinkedQueue<>();
            }

            // skip this if all package scans were requested
            if (queue != null) {
                String packageName = queue.poll();
                while (packageName != null) {
                    cs.packageCache.scan(packageName, true);
                    packageName = queue.poll();
                }
            } else {
                // if a full rescan was requested, rescan all installed packages
                for (String packageName : AppInstallSensor.getInstance().getPendingPackages()) {
                    cs.packageCache.scan(packageName, true);
                }
            }

            // Reports success whatever the scans did, so WorkManager does not retry this request.
            return ListenableWorker.Result.success();
        }
    }

    private class CacheListener implements CacheChangeListener {
        @Override
        public void onEntryChanged(String packageName) {
            onCacheChanged(packageName);
        }
    }
}
