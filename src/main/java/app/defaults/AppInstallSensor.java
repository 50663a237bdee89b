/*
 * Watches package installs, updates and removals and posts one global event for each, enriched
 * with install source, labels, permissions and earlier install records. onGranted resets the
 * shared state, fetches the database and cache singletons the handlers depend on, starts a
 * background scan of already-installed packages, and registers a broadcast receiver on its own
 * handler thread. Each broadcast is processed on a new thread. That thread either builds an
 * install or update event or, for a removal, posts an uninstall event and purges the package from
 * every cache. Two pieces of state are shared across threads: a set of seen package names guarded
 * by the static lock, and a map from app label to package names that is replaced copy-on-write.
 * The handlers rely on fields set in onGranted, so they assume a grant has happened.
 */
package app.defaults;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.lantavia.lambada.cs.CleanState;
import com.lantavia.lambada.scanner.PrescanCache;
import com.lantavia.lambada.shared.context.AppContext;
import accessibility.PackageHistory;
import app.detection.InstallPromptMonitor;
import app.device.AppStateManager;
import reporting.ErrorReporter;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import startup.AppInitializer;
import app.evrovio.Logger;
import app.packages.AppInfoDatabase;
import app.packages.InitStateDatabase;
import app.permissions.PackagePermissions;
import app.pkgutils.AppLabels;
import app.pkgutils.PackageTracker;
import app.pkgutils.PackageUtils;
import cloud.CloudEventSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class AppInstallSensor extends BaseMonitor {

    /**
     * Set in onGranted; handleInstall and forgetPackage check it for null before evicting, and
     * both scan paths use it to queue a background scan.
     */
    private PrescanCache scanner = null;
    private static AppInstallSensor instance;
    private AppInfoDatabase installRecords;
    private InitStateDatabase installDb;
    private CloudEventSender fileCache;
    private PackagePermissions permissionCache;
    private AppStateManager whitelist;
    private InstallReceiver receiver;
    private Looper looper;
    /**
     * Package names seen by install handling or the initial scan, removed again on uninstall;
     * every access is under lock, and onGranted swaps in a new set.
     */
    private volatile HashSet<String> installedPackages = new HashSet<>();
    /**
     * App label to package names with that label; lists are replaced rather than edited in place,
     * so readers of getInstallSources never see a half-changed list.
     */
    private volatile ConcurrentHashMap<String, List<String>> sourcesByLabel = new ConcurrentHashMap<>();
    private final ErrorReporter errors = ErrorReporter.getInstance();
    private final Logger logger = Logger.getInstance();
    private final String logTag = logger.getTag(this);
    /**
     * Static, so it guards installedPackages for every instance; it is separate from the object
     * monitor used by the synchronized methods.
     */
    private static final Object lock = new Object();

    private AppInstallSensor() {
        super(new HashSet<>(
                Arrays.asList(
                        EventType.LMB_GLOBAL_APP_INSTALL,
                        EventType.LMB_GLOBAL_APP_UPDATE,
                        EventType.LMB_GLOBAL_APP_UNINSTALL
                )));
    }

    /**
     * Copies the package's permissions into a JSON array. The result is empty when there are none,
     * and it is partial if the sensor is disabled partway through or if a put throws, since a
     * failure is reported and whatever was collected is still returned.
     */
    private JSONArray getPackagePermissions(
            final AppContext context,
            final String name
    ) {
        final JSONArray result = new JSONArray();
        final Set<String> permissions = PackagePermissions.getInstance(context).getPermissions(name);
        if (permissions == null || permissions.size() == 0) {
            return result;
        }
        try {
            for (final String permission : permissions) {
                if (!isEnabled()) {
                    break;
                }
                result.put(permission);
            }
        } catch (final Exception fail) {
            errors.report(fail);
        }
        return result;
    }

    public synchronized static AppInstallSensor getInstance() {
        if (instance == null) {
            instance = new AppInstallSensor();
        }

        return instance;
    }

    /**
     * The timestamp and boot values were captured when the broadcast arrived, so the event carries
     * arrival time rather than the time this thread got to run.
     */
    private void handleInstall(
            final AppContext context,
            final PackageManager pm,
            final Intent intent,
            final long timestamp,
            final long boot
    ) {
        final Uri data = intent.getData();
        // A broadcast with no data URI or no package name is reported as a NullPointerException
        // and produces no event.
        if (data == null) {
            errors.report(new NullPointerException());
            return;
        }
        final String packageName = data.getSchemeSpecificPart();
        if (packageName == null) {
            errors.report(new NullPointerException());
            return;
        }
        // The package is marked as seen before any slow lookups, so isBusy and isPackageTracked
        // already reflect it while the rest of this method runs.
        synchronized (lock) {
            installedPackages.add(packageName);
        }

        final String installSource = PackageUtils.getInstallSource(pm, packageName);

        EventType eventType = EventType.LMB_GLOBAL_APP_INSTALL;
        boolean isNew = true;
        // A replacing broadcast is an update: cached scan and file data for the old build are
        // dropped so the new build is examined afresh.
        if (PackageUtils.isReplacing(intent)) {
            eventType = EventType.LMB_GLOBAL_APP_UPDATE;
            isNew = false;
            if (scanner != null) {
                scanner.evict(packageName);
            }
            fileCache.clearPackage(packageName);
        }

        if (whitelist == null) {
            whitelist = AppStateManager.getInstance();
        }

        if (PackageUtils.isPreinstalled(pm, packageName)) {
            whitelist.addPreinstalled(packageName);
        }

        PackagePermissions.getInstance(context).addPackage(context, packageName);

        // Under memory pressure the permissions field is null instead of an array, which skips
        // building the list.
        final JSONArray permissions = whitelist.checkMemoryPressure() ? null : getPackagePermissions(context, packageName);

        scanner.scanAsync(packageName, false);

        final AppLabels info = PackageUtils.getLabels(pm, packageName);

        final Event2 event = new Event2(eventType, timestamp, boot)
                .put(EventField.STRING_PACKAGE_NAME, packageName)
                .put(EventField.STRING_INSTALL_SOURCE_LEGACY, installSource)
                .put(EventField.STRING_INSTALL_SOURCE_MD5_LEGACY, PackageUtils.getInstallSourceMd5(context, installSource))
                .put(EventField.STRING_APPLICATION_LABEL, info.appLabel)
                .put(EventField.STRING_ACCESSIBILITY_LABEL, info.accessibilityLabel)
                .put(EventField.ARRAY_PERMISSIONS, permissions);

        // For updates the stored record is read here, before recordInstall at the end writes the
        // new one, so the event carries the original install source and times.
        if (!isNew) {
            final AppInfoDatabase.AppInstallInfo records = installRecords.getInstallInfo(packageName);
            if (records != null) {
                event.put(EventField.STRING_ORIGINAL_INSTALL_SOURCE, records.source);
                event.put(EventField.LONG_ORIGINAL_INSTALL_REAL_TIME, records.times.getElapsedRealtime());
                event.put(EventField.LONG_ORIGINAL_INSTALL_BOOT_COUNT, records.times.getUptime());
            }
        }

        // Packages from sources PackageUtils does not treat as trusted get extra context: the last
        // APK file event, up to three recent foreground packages, and the time since the last
        // unknown-sources prompt.
        if (!PackageUtils.isTrustedSource(installSource)) {
            final Pair<String, Long> lastApkEvent = FileSystemMonitor.getInstance().getLastApkEvent();
            if (lastApkEvent != null) {
                event.put(EventField.STRING_FILE_PATH, lastApkEvent.first);
                event.put(EventField.LONG_FILE_OPEN_TIME, lastApkEvent.second);
            }
            final JSONArray last = PackageHistory.getInstance().getRecentPackages(3);
            if (last.length() > 0) {
                event.put(EventField.ARRAY_LAST_FOREGROUND_PACKAGES, last);
            }
            event.put(EventField.LONG_TIME_SINCE_LAST_INSTALL_FROM_UNKNOWN_SOURCES_PROMPT, InstallPromptMonitor.getTimeSinceLastPrompt());
        }

        // The tracker is told before the event is posted; the label map and install record are
        // updated afterwards.
        PackageTracker.getInstance().onPackageAdded(pm, packageName, isNew);

        postEvent(event);
        recordInstallSource(info.appLabel, packageName);

        // A package removed again before this lookup raises NameNotFoundException, which is
        // reported; the event has already been posted.
        try {
            final PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            if (pInfo != null) {
                installRecords.recordInstall(context, pInfo, installSource, true);
            }
        } catch (final PackageManager.NameNotFoundException fail) {
            errors.report(fail);
        }
    }

    /**
     * The whole body is wrapped in one try, so any failure is reported and the remaining cleanup
     * steps are skipped.
     */
    private void handleUninstall(
            final AppContext context,
            final Intent intent,
            final long timestamp,
            final long elapsedTime
    ) {
        try {
            final Uri data = intent.getData();
            if (data == null) {
                errors.report(new NullPointerException());
                return;
            }
            // The removal half of an update is ignored, because the matching add broadcast is
            // reported as an update by handleInstall.
            if (PackageUtils.isReplacing(intent)) {
                return;
            }
            final String packageName = data.getSchemeSpecificPart();
            final Event2 event = new Event2(EventType.LMB_GLOBAL_APP_UNINSTALL, timestamp, elapsedTime);
            event.put(EventField.STRING_PACKAGE_NAME, packageName);
            event.attachContext(context);

            // Ages are differences from the current wall clock; for example, a first install time
            // of 1,000,000 read at 1,600,000 gives LONG_INSTALL_AGE 600,000.
            final AppInfoDatabase.AppInstallInfo records = installRecords.getInstallInfo(packageName);
            if (records != null) {
                final long now = System.currentTimeMillis();
                final long install = records.times.getFirstInstallTime();
                final long update = records.times.getLastUpdateTime();
                event.put(EventField.LONG_INSTALL_TIME, install);
                event.put(EventField.LONG_UPDATE_TIME, update);
                event.put(EventField.LONG_INSTALL_AGE, now - install);
                event.put(EventField.LONG_UPDATE_AGE, now - update);
            }

            postEvent(event);
            PackageTracker.getInstance().onPackageRemoved(packageName);
            forgetPackage(packageName);
            // The clean state is re-evaluated only after the package has been purged from every
            // cache.
            CleanState.getInstance(context).evaluateState();
        } catch (Exception fail) {
            errors.report(fail);
        }
    }

    /**
     * Removes every trace of the package: the seen set, preinstalled list, label map, install
     * records, scan cache, init-state database, file cache and permission cache. The uninstall
     * handler and the initial scan's removal pass both use it.
     */
    private void forgetPackage(
            final String packageName
    ) {
        synchronized (lock) {
            installedPackages.remove(packageName);
        }

        if (whitelist == null) {
            whitelist = AppStateManager.getInstance();
        }

        whitelist.removePreinstalled(packageName);
        removeInstallSource(packageName);
        installRecords.deleteByPackage(packageName);

        if (scanner != null) {
            scanner.evict(packageName);
        }

        installDb.removeEntryForPackage(packageName);

        fileCache.clearPackage(packageName);

        permissionCache.clearPackage(packageName);
    }

    private void scanInstalledApps(final AppContext context) {
        new InstalledAppsScanner(context).start();
    }

    /**
     * Every dependency is fetched here, so install and uninstall handling before the first grant
     * would find these fields unset. The seen set and label map are replaced, which drops data
     * from an earlier grant.
     */
    @Override
    public synchronized void onGranted(final AppContext context) {
        synchronized (lock) {
            installedPackages = new HashSet<>();
        }

        whitelist = AppStateManager.getInstance();
        sourcesByLabel = new ConcurrentHashMap<>();
        installDb = InitStateDatabase.getInstance(context);
        installRecords = AppInfoDatabase.getInstance(context);
        fileCache = CloudEventSender.getInstance(context);
        permissionCache = PackagePermissions.getInstance(context);
        scanner = PrescanCache.getInstance(context);

        /* initial scan */
        scanInstalledApps(context);

        final IntentFilter installUninstall = new IntentFilter();
        installUninstall.addAction(Intent.ACTION_PACKAGE_ADDED);
        installUninstall.addAction(Intent.ACTION_PACKAGE_INSTALL);
        installUninstall.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installUninstall.addAction(Intent.ACTION_UNINSTALL_PACKAGE);
        // The package data scheme is required for these broadcasts to match, since their data is a
        // package: URI.
        installUninstall.addDataScheme("package");

        receiver = new InstallReceiver();

        // A dedicated looper means onReceive runs off the main thread; onRevoked quits this
        // looper, which ends the thread.
        final HandlerThread handlerThread = new HandlerThread("LAMBADA_APP_INSTALL_SENSOR_HANDLER_THREAD");
        handlerThread.start();
        looper = handlerThread.getLooper();
        final Handler handler = new Handler(looper);
        context.registerAppReceiverWithPermission(
                receiver, installUninstall, null, handler
        );
    }

    /**
     * A failed unregister is logged and reported, and the looper is still quit and the fields
     * cleared.
     */
    @Override
    public void onRevoked(
            final AppContext context
    ) {
        try {
            context.unregisterReceiver(receiver);
        } catch (final Exception fail) {
            logger.debug(logTag, "Failed unregistering appInstallUninstallReceiver: " + fail.getMessage());
            errors.report(fail);
        }
        receiver = null;
        if (looper != null) {
            looper.quit();
        }
        looper = null;
    }

    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(
                final Context context,
                final Intent intent
        ) {
            // The app is initialised before requireInstance is called, so the shared context
            // exists even if the process was started by this broadcast.
            AppInitializer.init(context);

            final AppContext appContext = AppContext.requireInstance();
            final String action = intent.getAction();
            // Both clocks are read on the receiving thread, before the work thread starts, so
            // queueing delay does not shift the event times.
            final long now = System.currentTimeMillis();
            final long snapshot = SystemClock.elapsedRealtime();

            // Each broadcast gets its own thread, so two quick broadcasts can be handled at the
            // same time; the lock and the synchronized label methods cover the shared state.
            new Thread() {
                @Override
                public void run() {
                    // Actions other than these four are ignored.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                            Intent.ACTION_PACKAGE_INSTALL.equals(action)
                            ) {
                        final PackageManager pm = appContext.getPackageManager();
                        handleInstall(appContext, pm, intent, now, snapshot);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                            Intent.ACTION_UNINSTALL_PACKAGE.equals(action)) {
                        handleUninstall(appContext, intent, now, snapshot);
                    }
                }
            }.start();
        }
    }

    /**
     * One pass that reports every installed package as an install event and then reports packages
     * recorded earlier but now gone as uninstalls.
     */
    private class InstalledAppsScanner extends Thread {
        /**
         * Set once in run and shared by every event from this pass, so they all carry the scan
         * start time.
         */
        private long startTime;
        private long elapsedStart;
        private final AppContext context;

        InstalledAppsScanner(AppContext context) {
            this.context = context;
        }

        /**
         * Returns the names of the packages it visited, skipping null, empty and own package
         * names. If the sensor is disabled midway, it returns early with the names collected so
         * far, which include the package being handled when it stopped.
         */
        private Set<String> scanPackages() {
            if (whitelist == null) {
                whitelist = AppStateManager.getInstance();
            }

            final PackageManager pm = context.getPackageManager();
            final List<PackageInfo> foundPackages = pm.getInstalledPackages(0);

            final Set<String> includedPackages = new HashSet<>();
            if (!isEnabled()) {
                return includedPackages;
            }

            final HashSet<String> writerPackages = new HashSet<>();
            for (final PackageInfo info : foundPackages) {
                final String packageName = info.packageName;
                if (packageName == null ||
                        packageName.length() == 0 ||
                        whitelist.isOwnPackage(packageName)) {
                    continue;
                }

                includedPackages.add(packageName);

                final String installSource = PackageUtils.getInstallSource(pm, packageName);
                final AppLabels labels = PackageUtils.getLabels(pm, packageName);
                // As in handleInstall, permissions are null under memory pressure.
                final JSONArray permissions = whitelist.checkMemoryPressure() ? null : getPackagePermissions(context, packageName);

                if (!isEnabled()) {
                    return includedPackages;
                }

                scanner.scanAsync(packageName, false);
                PackageTracker.getInstance().onPackageAdded(pm, packageName, false);

                // This constructor takes an extra true flag that install events from handleInstall
                // do not pass, along with the scan's start times.
                final Event2 event = new Event2(EventType.LMB_GLOBAL_APP_INSTALL, true, startTime, elapsedStart)
                        .put(EventField.STRING_PACKAGE_NAME, packageName)
                        .put(EventField.STRING_INSTALL_SOURCE_LEGACY, installSource)
                        .put(EventField.STRING_INSTALL_SOURCE_MD5_LEGACY, PackageUtils.getInstallSourceMd5(context, installSource))
                        .put(EventField.STRING_APPLICATION_LABEL, labels.appLabel)
                        .put(EventField.STRING_ACCESSIBILITY_LABEL, labels.accessibilityLabel)
                        .put(EventField.ARRAY_PERMISSIONS, permissions);

                postEvent(event);

                // Names are collected locally and merged into the shared set once, after the loop,
                // which takes the lock only once. An early return skips the merge.
                writerPackages.add(packageName);

                recordInstallSource(labels.appLabel, packageName);
                installRecords.recordInstall(context, info, installSource, false);
            }

            synchronized (lock) {
                installedPackages.addAll(writerPackages);
            }

            return includedPackages;
        }

        /**
         * Packages stored under the install event id that are missing from the current set are
         * treated as removed, reported, and purged.
         */
        private void reportRemovedPackages(final Set<String> currentPackages) {
            if (!isEnabled()) {
                return;
            }

            // The result for the uninstall id is discarded.
            installDb.takePackagesById(EventType.LMB_GLOBAL_APP_UNINSTALL.getIntId(), null);

            final Set<String> removedPackages = installDb.takePackagesById(EventType.LMB_GLOBAL_APP_INSTALL.getIntId(), currentPackages);
            for (final String packageName : removedPackages) {
                // Disabling the sensor stops the loop; packages not yet reached get no event and
                // are not purged.
                if (!isEnabled()) {
                    return;
                }

                PackageTracker.getInstance().onPackageRemoved(packageName);

                final Event2 event = new Event2(EventType.LMB_GLOBAL_APP_UNINSTALL, true, startTime, elapsedStart)
                        .put(EventField.STRING_PACKAGE_NAME, packageName);
                final AppInfoDatabase.AppInstallInfo records = installRecords.getInstallInfo(packageName);
                if (records != null) {
                    final long now = System.currentTimeMillis();
                    final long install = records.times.getFirstInstallTime();
                    final long update = records.times.getLastUpdateTime();
                    event.put(EventField.LONG_INSTALL_TIME, install);
                    event.put(EventField.LONG_UPDATE_TIME, update);
                    event.put(EventField.LONG_INSTALL_AGE, now - install);
                    event.put(EventField.LONG_UPDATE_AGE, now - update);
                }

                postEvent(event);
                forgetPackage(packageName);
            }
        }

        /**
         * The removal pass must run after scanPackages, because it needs the full set of current
         * names.
         */
        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            elapsedStart = SystemClock.elapsedRealtime();

            final Set<String> currentPackages = scanPackages();

            reportRemovedPackages(currentPackages);
        }
    }

    /**
     * True while any package is in the seen set; it only becomes false after every seen package
     * has been uninstalled or a grant resets the set.
     */
    public boolean isBusy() {
        synchronized (lock) {
            return installedPackages.size() > 0;
        }
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it while installs update the live
     * set.
     */
    public HashSet<String> getPendingPackages() {
        synchronized (lock) {
            return new HashSet<>(installedPackages);
        }
    }

    /**
     * Also true for the app's own packages, which the initial scan skips and never adds to the
     * set.
     */
    public boolean isPackageTracked(final String packageName) {
        synchronized (lock) {
            if (whitelist == null) {
                whitelist = AppStateManager.getInstance();
            }
            return installedPackages.contains(packageName) || whitelist.isOwnPackage(packageName);
        }
    }

    /**
     * Synchronized, so the read, copy and put below cannot interleave with another update or
     * removal. A null label or package name is ignored.
     */
    synchronized void recordInstallSource(
            final String label,
            final String packageName) {

        if (label == null || packageName == null) {
            return;
        }

        if (sourcesByLabel.containsKey(label)) {
            List<String> sources = sourcesByLabel.get(label);
            if (sources != null) {
                // The list is copied before it is changed, so a reader holding the old list from
                // getInstallSources never sees it change. A duplicate name is not added twice: for
                // label X holding [a], adding b gives [a, b] and adding a again leaves [a].
                sources = new ArrayList<>(sources);
            }
            if (sources != null) {
                if (!sources.contains(packageName)) {
                    sources.add(packageName);
                }
            } else {
                sources = new ArrayList<>(Collections.singletonList(packageName));
            }
            sourcesByLabel.put(label, sources);
        } else {
            sourcesByLabel.put(label, new ArrayList<>(Collections.singletonList(packageName)));
        }
    }

    /**
     * Removes the package from the first label list that contains it. A list with more entries is
     * replaced by a copy without the package, for example [a, b] minus a gives [b]. A list holding
     * only that package causes the label to be removed.
     */
    synchronized void removeInstallSource(final String packageName) {
        if (packageName == null) {
            return;
        }

        for (final String label : sourcesByLabel.keySet()) {
            final List<String> sources = sourcesByLabel.get(label);
            if (sources == null || !sources.contains(packageName)) {
                continue;
            }

            if (sources.size() > 1) {
                final List<String> remaining = new ArrayList<>(sources);
                remaining.remove(packageName);
                sourcesByLabel.put(label, remaining);
            } else {
                sourcesByLabel.remove(label);
            }
            // Only the first matching label is changed, even if the package appears under another
            // label.
            break;
        }
    }

    public JSONArray getInstallSources(final String label) {
        if (label == null) {
            return null;
        }

        final List<String> sources = sourcesByLabel.get(label);
        // Null stands for no sources: for a null label, an unknown label or an empty list.
        return sources == null || sources.size() == 0 ? null : new JSONArray(sources);
    }
}
