/*
 * Detects apps that lose their launcher entry and apps whose aliased activities change label or
 * icon. onGranted first records a baseline for every installed package: a snapshot of alias labels
 * and icon hashes, plus whether it has a launcher activity. It then registers a broadcast receiver
 * on its own handler thread. For each package add, change or removal, the receiver compares the
 * new state with the stored state, posts hidden-app, label or icon events, and updates the two
 * concurrent maps. onRevoked unregisters the receiver and stops that thread.
 */
package app.defaults;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import reporting.ErrorReporter;
import startup.AppInitializer;
import app.evrovio.Logger;
import appinfo.AppVersion;
import com.lantavia.lambada.scanner.falx.FalxClient;
import com.lantavia.lambada.shared.context.AppContext;

public class PackageSensor extends BaseMonitor {
    private static PackageSensor instance;
    /**
     * Last known label and icon-hash sets per package name. Written by the startup scan and by the
     * receiver thread.
     */
    private final Map<String, ComponentSnapshot> snapshots = new ConcurrentHashMap<>();
    /**
     * True when the package last had a launcher activity. A missing key counts as enabled for the
     * hidden-app check.
     */
    private final Map<String, Boolean> packageEnabled = new ConcurrentHashMap<>();
    private final FalxClient iconResolver = FalxClient.getInstance();
    private final ErrorReporter errorReporter = ErrorReporter.getInstance();
    private final Logger logger = Logger.getInstance();
    private final String tag = logger.getTag(this);
    private PackageChangeReceiver changeReceiver;
    private Looper looper;

    private PackageSensor() {
        super(new HashSet<>(Arrays.asList(
                EventType.LMB_APP_HIDDEN_APP,
                EventType.LMB_APP_ICON_CHANGED,
                EventType.LMB_APP_LABEL_CHANGED
        )));
    }

    private class ComponentSnapshot {
        private final String packageName;
        private final Set<String> labels;
        private final Set<String> icons;

        public ComponentSnapshot(String packageName, Set<String> icons, Set<String> labels) {
            this.packageName = packageName;
            this.labels = labels;
            this.icons = icons;
        }

        /**
         * Returns true when the sets are equal; otherwise it posts one event with both differences
         * and returns false. For example, old {a,b} and new {b,c} give removed [a] and added [c].
         */
        private boolean reportDiff(Set<String> oldset, Set<String> newset, String packageName, EventType eventType) {
            if (oldset.equals(newset)) {
                return true;
            }

            Set<String> removed = new HashSet<>(oldset);
            Set<String> added = new HashSet<>(newset);

            removed.removeAll(newset);
            added.removeAll(oldset);

            JSONArray removedPackages = new JSONArray();
            JSONArray addedPackages = new JSONArray();
            for (String remove : removed) {
                removedPackages.put(remove);
            }
            for (String add : added) {
                addedPackages.put(add);
            }

            postEvent(new Event2(eventType)
                    .put(EventField.STRING_PACKAGE_NAME, packageName)
                    .put(EventField.ARRAY_REMOVED_COMPONENTS, removedPackages)
                    .put(EventField.ARRAY_ADDED_COMPONENTS, addedPackages));

            return false;
        }

        public boolean compareIcons(ComponentSnapshot other) {
            return reportDiff(icons, other.icons, this.packageName, EventType.LMB_APP_ICON_CHANGED);
        }

        public boolean compareLabels(ComponentSnapshot other) {
            return reportDiff(labels, other.labels, this.packageName, EventType.LMB_APP_LABEL_CHANGED);
        }
    }

    /**
     * Posts a hidden-app event only when the package has no launcher activity now but was unknown
     * or launchable before. A package that stays without a launcher therefore reports once, not on
     * every change.
     */
    private void reportHiddenApp(String action, PackageManager packageManager, String packageName, String[] componentsList) {
        List<ResolveInfo> apps = queryLauncherActivities(packageManager, packageName);
        boolean hasLaunchActivity = hasLauncherActivity(packageName, apps);

        if (!hasLaunchActivity && (!packageEnabled.containsKey(packageName) || packageEnabled.get(packageName).equals(true))) {
            JSONArray changedComponents = null;
            if (componentsList != null) {
                try {
                    // If conversion fails, the array stays null and the event is still posted.
                    changedComponents = new JSONArray(componentsList);
                } catch (Exception ignored) {
                }
            }

            boolean isPackageDisabled = false;
            boolean isRescheduleReceiver = false;

            // A single changed component equal to the package name marks the whole package as
            // disabled.
            if (componentsList != null && componentsList.length == 1) {
                isPackageDisabled = packageName.equals(componentsList[0]);
                if (!isPackageDisabled) {
                    // A change that touches only this WorkManager receiver posts no event,
                    // although the enabled flag below is still updated.
                    isRescheduleReceiver = "androidx.work.impl.background.systemalarm.RescheduleReceiver".equals(componentsList[0]);
                }
            }

            if (!isRescheduleReceiver) {
                postEvent(new Event2(EventType.LMB_APP_HIDDEN_APP)
                        .put(EventField.STRING_PACKAGE_NAME, packageName)
                        .put(EventField.STRING_ACTION, action)
                        .put(EventField.ARRAY_APP_DISABLED_COMPONENTS, changedComponents)
                        .put(EventField.BOOLEAN_PACKAGE_DISABLED, isPackageDisabled));
            }
        }
        // Runs whether or not an event was posted, so the next call compares against the current
        // launcher state.
        setPackageEnabled(packageName, hasLaunchActivity);
    }

    /**
     * Returns null when the package is not found, when it has no activities, or on a runtime
     * error; callers treat null as an empty snapshot or a disabled package.
     */
    private List<ActivityInfo> getActivities(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null) {
                return Arrays.asList(packageInfo.activities);
            }
        } catch (PackageManager.NameNotFoundException e) {
            errorReporter.report(e);
        } catch (RuntimeException ignored) {
        }

        return null;
    }

    private ComponentSnapshot buildSnapshot(PackageManager packageManager, String packageName, List<ActivityInfo> componentList) {
        Set<String> currentLabels = new HashSet<>();
        Set<String> currentIcons = new HashSet<>();
        Set<Integer> knownIcons = new HashSet<>();

        // A null list still gives an empty snapshot, so later comparisons report every new label
        // and icon as added.
        if (componentList == null) {
            return new ComponentSnapshot(packageName, currentIcons, currentLabels);
        }

        for (ActivityInfo componentInfo : componentList) {
            // Only entries with a targetActivity, which Android sets for activity-aliases, are
            // fingerprinted; ordinary activities are skipped.
            if (componentInfo.targetActivity == null) {
                continue;
            }
            // Get label
            try {
                CharSequence label = componentInfo.loadLabel(packageManager);
                String encodedCurrentLabel = label != null ? label.toString() : null;

                if (encodedCurrentLabel != null) {
                    currentLabels.add(encodedCurrentLabel);
                }
            } catch (Exception e) {
                errorReporter.report(e);
            }

            // Get icon hash
            try {
                // Hashes each icon resource id once per package. Aliases that share an icon id add
                // no new hash, but their labels are still collected above.
                if (knownIcons.contains(componentInfo.icon)) {
                    continue;
                }
                knownIcons.add(componentInfo.icon);
                // A failure on one component is reported and the loop moves on to the next.
                String hash = this.iconResolver.getIconHash(packageName, componentInfo);
                if (hash != null) {
                    currentIcons.add(hash);
                }

            } catch (Exception e) {
                errorReporter.report(e);
            }
        }
        return new ComponentSnapshot(packageName, currentIcons, currentLabels);
    }

    public synchronized static PackageSensor getInstance() {
        if (instance == null) {
            instance = new PackageSensor();
        }
        return instance;
    }

    private List<ResolveInfo> queryLauncherActivities(PackageManager packageManager, String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A null package name queries the launcher activities of every package;
        // scanInstalledPackages uses this to query once for all apps.
        if (packageName != null) {
            mainIntent.setPackage(packageName);
        }

        return packageManager.queryIntentActivities(mainIntent, 0);
    }

    /**
     * Matches on the package that owns each resolved activity. An empty list gives false.
     */
    private boolean hasLauncherActivity(String packageName, List<ResolveInfo> apps) {
        for (ResolveInfo app : apps) {
            String activityName = app.activityInfo.packageName;

            if (activityName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void scanInstalledPackages(AppContext context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> knownPackages = packageManager.getInstalledApplications(0);

        List<ResolveInfo> apps = queryLauncherActivities(packageManager, null);

        for (ApplicationInfo app : knownPackages) {
            List<ActivityInfo> activities = getActivities(packageManager, app.packageName);
            // Packages without activity information get no snapshot and are marked disabled, so
            // they post no hidden-app event later.
            if (activities == null) {
                setPackageEnabled(app.packageName, false);
                continue;
            } else {
                ComponentSnapshot snapshot = buildSnapshot(packageManager, app.packageName, activities);
                snapshots.put(app.packageName, snapshot);
            }
            setPackageEnabled(app.packageName, hasLauncherActivity(app.packageName, apps));
        }
    }

    private void setPackageEnabled(String packageName, boolean active) {
        this.packageEnabled.put(packageName, active);
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Initialisation comes first because the receiver can run before anything else in the
            // process has started.
            AppInitializer.init(context);
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            try {
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }

                String packageName = data.getSchemeSpecificPart();
                if (packageName == null) {
                    return;
                }

                // Ignored packages and the trichromelibrary family never update the maps or post
                // events.
                if (AppVersion.isIgnoredPackage(packageName)) {
                    return;
                }

                if (packageName.startsWith("com.google.android.trichromelibrary")) {
                    return;
                }

                PackageManager packageManager = AppContext.requireInstance().getPackageManager();
                switch (action) {
                    case Intent.ACTION_PACKAGE_REMOVED:
                        // Forgets both entries, so a reinstall is treated like a new package, with
                        // a missing key counting as enabled.
                        snapshots.remove(packageName);
                        packageEnabled.remove(packageName);
                        break;
                    case Intent.ACTION_PACKAGE_ADDED:
                        // Replaces any earlier baseline without comparing it; the hidden-app check
                        // then runs with no component list, so isPackageDisabled is false.
                        snapshots.put(packageName, buildSnapshot(packageManager, packageName, getActivities(packageManager, packageName)));
                        reportHiddenApp(action, packageManager, packageName, null);
                        break;
                    case Intent.ACTION_PACKAGE_CHANGED:
                        String[] componentList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
                        reportHiddenApp(action, packageManager, packageName, componentList);

                        ComponentSnapshot snapshot = buildSnapshot(packageManager, packageName, getActivities(packageManager, packageName));
                        ComponentSnapshot currentSnapshot = snapshots.get(packageName);
                        // Without a baseline there is nothing to compare, so no label or icon
                        // events are posted for this change.
                        if (currentSnapshot == null) {
                            // No snapshot known yet, store the current one
                            snapshots.put(packageName, snapshot);
                            break;
                        }
                        // Both comparisons are evaluated separately, so one broadcast can post
                        // both a label event and an icon event.
                        boolean isLabelUnchanged = currentSnapshot.compareLabels(snapshot);
                        boolean isIconUnchanged = currentSnapshot.compareIcons(snapshot);

                        // The stored snapshot is replaced only when something differed; equal
                        // snapshots keep the old entry.
                        if (!isLabelUnchanged || !isIconUnchanged) {
                            // If anything has changed, update the currentSnapshot to reflect the latest icon or label
                            snapshots.put(packageName, snapshot);
                        }
                }
            } catch (Exception e) {
                // Any failure while handling a broadcast is reported, and the maps stay as they
                // were at the point of failure.
                errorReporter.report(e);
            }
        }
    }

    @Override
    public synchronized void onGranted(AppContext context) {
        // The scan runs before the receiver is registered, so changes have a baseline to compare
        // against.
        scanInstalledPackages(context);
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, and without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");

        changeReceiver = new PackageChangeReceiver();
        // Broadcasts are handled on this dedicated thread, not the main thread; onRevoked quits
        // its looper.
        HandlerThread thread = new HandlerThread("LAMBADA_PACKAGE_CHANGED_SENSOR_HANDLER_THREAD");
        thread.start();

        looper = thread.getLooper();
        Handler handler = new Handler(looper);

        try {
            // A failed registration is logged and reported; the baseline maps are still kept.
            context.registerAppReceiverWithPermission(changeReceiver, filter, null, handler);
        } catch (Exception e) {
            logger.debug(tag, "Failed registering packageChangedBroadcastReceiver: " + e.getMessage());
            errorReporter.report(e);
        }
    }

    @Override
    public void onRevoked(AppContext context) {
        try {
            context.unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            logger.debug(tag, "Failed unregistering packageChangedBroadcastReceiver: " + e.getMessage());
        }
        changeReceiver = null;
        // Quitting the looper ends the handler thread that onGranted started.
        if (looper != null) {
            looper.quit();
        }
        looper = null;
    }
}
