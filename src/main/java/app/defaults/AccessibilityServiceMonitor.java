/*
 * Tracks which accessibility services the secure enabled-services setting lists and posts an
 * LMB_PERM_ACCESSIBILITY event whenever a package's services appear or disappear. onGranted reads
 * the current setting once, then a content observer re-reads it on every change. Both paths go
 * through readEnabledServices into handleSettingsCursor, which diffs the parsed setting against
 * enabledServicesByPackage. That map, from package to component names, is mirrored into a
 * SharedPreferences file, so the first read after start compares against what was last saved.
 * fillServiceInfo adds details to each event from the install-info cache and the
 * AccessibilityManager.
 */
package app.defaults;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import reporting.ErrorReporter;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import app.evrovio.Logger;
import app.packages.AppInfoDatabase;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class AccessibilityServiceMonitor extends BaseMonitor {
    /**
     * Lazily created singleton; getInstance is synchronized, so only one instance is ever built.
     */
    private static AccessibilityServiceMonitor instance = null;

    /**
     * Current view of enabled services: each package name maps to the component names the setting
     * lists after its slash. It is replaced from prefs on the first read and changed only inside
     * the synchronized handleSettingsCursor.
     */
    private Map<String, HashSet<String>> enabledServicesByPackage = new HashMap<>();

    private SharedPreferences prefs;
    private AppContext context;
    private ContentResolver resolver;
    private ServiceSettingsObserver settingsObserver;

    /**
     * True until onGranted has done its first read. That read is passed the flag, so it loads the
     * saved map and marks its events as first-run; observer reads always pass false.
     */
    private volatile boolean firstRun = true;

    private AppInfoDatabase serviceInfoCache;

    /**
     * Builds and posts one event: state 1 when the caller found services newly enabled for the
     * package, 0 when it found them gone. The event also carries the given services and every
     * other package in the map. Because that list is read from the live map, its contents depend
     * on how far the caller's update has got.
     */
    private void notifyServiceState(int state, boolean firstRun, String service, Set<String> remaining) {
        Event2 event = new Event2(EventType.LMB_PERM_ACCESSIBILITY, firstRun)
                .put(EventField.INTEGER_STATE, state)
                .put(EventField.STRING_PACKAGE_NAME, service)
                .put(EventField.ARRAY_SERVICES, new JSONArray(remaining))
                .put(EventField.ARRAY_OTHER_ACCESSIBILITY_SERVICES, getOtherServicesJson(service));

        fillServiceInfo(event, service);
        postEvent(event);
    }

    private final ErrorReporter crashReporter = ErrorReporter.getInstance();
    private final Logger logTagHelper = Logger.getInstance();
    private final String logTag = logTagHelper.getTag(this);

    /**
     * Registers the single event type this monitor emits with the base class.
     */
    private AccessibilityServiceMonitor() {
        super(new HashSet<>(Arrays.asList(
                EventType.LMB_PERM_ACCESSIBILITY
        )));
    }

    public static synchronized AccessibilityServiceMonitor getInstance() {
        if (instance == null) {
            instance = new AccessibilityServiceMonitor();
        }

        return instance;
    }

    /**
     * Returns null, not an empty array, when the map is empty. Otherwise it returns a copy of all
     * package keys minus the given one; for example, keys {a, b} and service a give [b].
     */
    private JSONArray getOtherServicesJson(String service) {
        final JSONArray array;
        if (enabledServicesByPackage.size() > 0) {
            final Set<String> others = new HashSet<>(enabledServicesByPackage.keySet());
            others.remove(service);
            array = new JSONArray(others);
        } else {
            array = null;
        }

        return array;
    }

    /**
     * Stores the package's component set under the package name and ignores null arguments;
     * apply() commits asynchronously.
     */
    private void saveServices(String pkg, HashSet<String> allServices) {
        if (allServices != null && pkg != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            editor.putStringSet(pkg, allServices);
            editor.apply();
        }
    }

    @SuppressLint("Range")
    private synchronized void handleSettingsCursor(Cursor c, boolean firstRun) {
        boolean dataChanged = false;
        final String value = c.getString(c.getColumnIndex(Settings.Secure.VALUE));
        // On the first read, the map starts from the last saved state, so changes made while the
        // monitor was not running are reported. The raw HashMap copy relies on every pref value
        // being a string set, as saveServices writes.
        if (firstRun) {
            enabledServicesByPackage = new HashMap(prefs.getAll());
        }

        // An absent, empty or "0" value means no services. Every known package gets a 0 event with
        // its whole set and its pref is dropped. Only prefs are edited inside the loop; the map is
        // cleared afterwards, so the iteration is not disturbed.
        if (value == null || value.isEmpty() || "0".equalsIgnoreCase(value)) {
            for (String service : enabledServicesByPackage.keySet()) {
                final Set<String> services = enabledServicesByPackage.get(service);
                notifyServiceState(0, firstRun, service, services);
                removeServicePrefs(service);
            }
            enabledServicesByPackage.clear();
        } else {
            // parse settings value
            final String data = value;
            // Entries are "pkg/component" pairs separated by colons; for example, "p/A:p/B:q/C"
            // groups into {p:{A,B}, q:{C}}. Any segments after a second slash are ignored.
            final String[] entries = data.split(":");
            final HashMap<String, HashSet<String>> newServicesByPackage = new HashMap<>();
            for (String entrySet : entries) {
                // Consecutive or trailing colons produce empty entries, which are skipped along
                // with the literal "null".
                if (entrySet.isEmpty() || "null".equalsIgnoreCase(entrySet)) {
                    continue;
                }
                String pkg = null;
                String comp = null;
                final String[] entry = entrySet.split("/");
                // An entry with no text after a slash has no second element; the whole setting
                // string is reported and the entry skipped.
                try {
                    pkg = entry[0];
                    comp = entry[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                    crashReporter.report(new ArrayIndexOutOfBoundsException(data));
                    continue;
                }

                // Entries with an empty package part, such as "/C", are dropped.
                if (!"".equals(pkg)) {
                    final HashSet<String> pkgServices = newServicesByPackage.get(pkg);
                    if (pkgServices == null) {
                        final HashSet<String> newPkgServices = new HashSet<>();
                        newPkgServices.add(comp);
                        newServicesByPackage.put(pkg, newPkgServices);
                    } else {
                        pkgServices.add(comp);
                    }
                }
            }
            // enabledServices collects packages to announce as enabled. filteredEnabledServices
            // records, per package, the services just announced as disabled.
            final HashMap<String, HashSet<String>> enabledServices = new HashMap<>();
            final HashMap<String, HashSet<String>> filteredEnabledServices = new HashMap<>();
            // check / update for NEW services
            for (Map.Entry<String, HashSet<String>> entry : newServicesByPackage.entrySet()) {
                // A package is announced only when it is new to the map or lists at least one
                // component not already known. A known package whose stored set is null is never
                // announced.
                final String pkg = entry.getKey();
                final HashSet<String> newServices = entry.getValue();
                final boolean pkgExists = enabledServicesByPackage.containsKey(pkg);
                final HashSet<String> oldServices;
                if (pkgExists) {
                    oldServices = enabledServicesByPackage.get(pkg);
                    if (oldServices != null) {
                        boolean newEnabledService = false;
                        for (String newService : newServices) {
                            if (!oldServices.contains(newService)) {
                                newEnabledService = true;
                                break;
                            }
                        }

                        if (!newEnabledService) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                logTagHelper.debug(logTag, "accessibility service enabled: " + entry);
                dataChanged = true;
                // Announces the package's full new set, not just the added components.
                enabledServices.put(pkg, new HashSet<>(entry.getValue()));
            }

            // check / update for OLD services
            final HashSet<String> removedByPackage = new HashSet<>();
            // For each known package, remaining is the set of services no longer listed. It is the
            // old set minus the new one, or the whole old set if the package vanished from the
            // setting. Nothing is reported when nothing was dropped.
            for (Map.Entry<String, HashSet<String>> entry : enabledServicesByPackage.entrySet()) {
                final String pkg = entry.getKey();
                final HashSet<String> remaining;

                if (newServicesByPackage.containsKey(pkg)) {
                    remaining = new HashSet<>(entry.getValue());
                    remaining.removeAll(newServicesByPackage.get(pkg));
                    if (remaining.size() == 0) {
                        continue;
                    }
                } else {
                    remaining = entry.getValue();
                    removedByPackage.add(pkg);
                }
                // Disable events are posted only for packages the install sensor tracks, but the
                // map and prefs are updated either way.
                if (AppInstallSensor.getInstance().isPackageTracked(pkg)) {
                    notifyServiceState(0, firstRun, pkg, remaining);
                    filteredEnabledServices.put(pkg, remaining);
                }

                // When every old service is gone, the package is queued for removal; otherwise its
                // entry is replaced by the newly listed set. Replacing the value of an existing
                // key is not a structural change to the HashMap, so this entry iteration stays
                // valid. Removals wait for the loop below.
                if (remaining.equals(entry.getValue())) {
                    removedByPackage.add(pkg);
                } else {
                    enabledServicesByPackage.put(pkg, newServicesByPackage.get(pkg));
                }
                dataChanged = true;
            }

            // Removes vanished packages from both the map and prefs only after the iteration has
            // finished, so it cannot throw ConcurrentModificationException.
            for (final String toRemove : removedByPackage) {
                enabledServicesByPackage.remove(toRemove);
                removeServicePrefs(toRemove);
            }

            for (Map.Entry<String, HashSet<String>> entry : enabledServices.entrySet()) {
                final String pkg = entry.getKey();
                // Drops any components just reported as disabled for the same package before
                // storing and announcing the set.
                final HashSet<String> services = new HashSet<>(entry.getValue());
                final HashSet<String> filteredServices = filteredEnabledServices.get(pkg);
                if (filteredServices != null && filteredServices.size() != 0) {
                    services.removeAll(filteredServices);
                }
                enabledServicesByPackage.put(pkg, services);

                notifyServiceState(1, firstRun, pkg, services);
            }
            // write to prefs
            if (dataChanged) {
                // When anything changed, every currently listed package is rewritten, not only the
                // changed ones; removed packages were already deleted above.
                for (Map.Entry<String, HashSet<String>> entry : newServicesByPackage.entrySet()) {
                    saveServices(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Queries the given settings URI and hands the first row to handleSettingsCursor only when the
     * URI is the enabled-services setting. Other URIs, an empty result or a missing context are
     * ignored, and the cursor is closed in every case.
     */
    private void readEnabledServices(Uri uri, boolean firstRun) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(uri, null, null, null, null);
            if (c != null && c.moveToFirst() && uri.equals(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))) {
                handleSettingsCursor(c, firstRun);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes the package's saved service set asynchronously via apply().
     */
    private void removeServicePrefs(String pkg) {
        final SharedPreferences.Editor editor = prefs.edit();

        editor.remove(pkg);
        editor.apply();
    }

    /**
     * Adds install times when the cache has an entry for the package. It then scans installed
     * accessibility services for the first whose id contains the package followed by a slash. From
     * that match it copies capabilities, event types, feedback type, flags and the id part after
     * the slash. With no match, only the install fields, if any, are added.
     */
    private void fillServiceInfo(Event2 event, String packageName) {
        AppInfoDatabase.AppInstallInfo installInfo = serviceInfoCache.getInstallInfo(packageName);
        if (installInfo != null) {
            event.put(EventField.LONG_ORIGINAL_INSTALL_REAL_TIME, installInfo.times.getElapsedRealtime());
            event.put(EventField.LONG_ORIGINAL_INSTALL_BOOT_COUNT, installInfo.times.getUptime());
        }

        AccessibilityManager accessManager = context.getAccessibilityManager();
        for (AccessibilityServiceInfo service : accessManager.getInstalledAccessibilityServiceList()) {
            if (service.getId().contains(packageName + "/")) {
                final String serviceName = service.getId().split("/")[1];

                event.put(EventField.INTEGER_CAPABILITIES, service.getCapabilities());
                event.put(EventField.INTEGER_EVENT_TYPES, service.eventTypes);
                event.put(EventField.INTEGER_FEEDBACK_TYPE, service.feedbackType);
                event.put(EventField.INTEGER_FLAGS, service.flags);
                event.put(EventField.STRING_CLASS_NAME, serviceName);
                return;
            }
        }

    }

    @Override
    public synchronized void onUpdate() {
        updatePending = false;
    }

    /**
     * Checks package keys, so the argument must be a package name, not a component name.
     */
    public synchronized boolean isServiceEnabled(String packageName) {
        return enabledServicesByPackage.containsKey(packageName);
    }

    /**
     * True only when the array holds exactly one element that reads as a string and is a package
     * key in the map. Null, empty or longer arrays, or a failed read, give false.
     */
    public boolean isSingleServiceEnabled(JSONArray array) {

        if (array != null && array.length() == 1) {
            String serviceName = null;

            try {
                serviceName = array.getString(0);
            } catch (Exception e) {
                // do nothing
            }

            if (serviceName != null) {
                return isServiceEnabled(serviceName);
            }
        }

        return false;
    }

    @Override
    public void onGranted(AppContext context) {
        this.context = context;
        prefs = context.getPreferences("LAMBADA_ACCESSIBILITY_SERVICES_SHARED_PREFERENCES");
        this.serviceInfoCache = AppInfoDatabase.getInstance(context);
        readEnabledServices(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), firstRun);
        firstRun = false;

        settingsObserver = new ServiceSettingsObserver(null, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        resolver = context.getContentResolver();
        settingsObserver.register(resolver);
    }

    @Override
    public void onRevoked(AppContext context) {
        try {
            settingsObserver.unregister(resolver);
        } catch (Exception ex) {
            logTagHelper.error(logTag, "Failed unregistering accessibilityContentObserver: " + ex.getMessage());
            crashReporter.report(ex);
        }
        settingsObserver = null;
    }

    /**
     * Watches one secure setting's URI, without descendants, and forwards each change to
     * readEnabledServices as a non-first run.
     */
    private class ServiceSettingsObserver extends ContentObserver {

        private String settingName;

        public ServiceSettingsObserver(Handler handler) {
            super(handler);
        }

        public ServiceSettingsObserver(Handler handler, String settingName) {
            this(handler);
            this.settingName = settingName;
        }

        public void register(ContentResolver cr) {
            cr.registerContentObserver(Settings.Secure.getUriFor(settingName), false, this);
        }

        public void unregister(ContentResolver cr) {
            cr.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            readEnabledServices(uri, false);
        }
    }
}
