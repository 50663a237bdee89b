package accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bd.android.shared.accessibility.AccessibilityServiceListener;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.lambada.shared.context.AppContext;

import app.session.SessionTimings;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import permissions2.PermissionUtils;
import startup.AppInitializer;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives events from the accessibility service only while at least one
 * AccessibilityEventListener is registered.
 */
public class AccessibilityMonitor implements AccessibilityServiceListener {
    @SuppressLint({"StaticFieldLeak"})
    private static AccessibilityMonitor instance = null;
    private final CopyOnWriteArraySet<AccessibilityEventListener> listeners = new CopyOnWriteArraySet<>();
    private final Logger logger = Logger.getInstance();
    private final String tag = this.logger.getTag(this);
    private final ErrorReporter errorReporter = ErrorReporter.getInstance();
    private AccessibilityService service;
    private volatile long lastEventTime;
    private long lastTextTime;
    private CharSequence lastText;
    private boolean enabled;
    private boolean connected;
    private final Set<String> whitelistPackages = new HashSet<>();
    private long lastUpdateTime;

    public static synchronized AccessibilityMonitor getInstance() {
        if (instance == null) {
            instance = new AccessibilityMonitor();
        }
        return instance;
    }

    /**
     * The whitelist survives resets. enabled stays false until onServiceConnected reloads
     * settings.
     */
    private void resetState() {
        this.service = null;
        this.enabled = false;
        this.connected = false;
        this.lastEventTime = 0;
        this.lastText = null;
        this.lastTextTime = 0;
        this.lastUpdateTime = 0;
    }

    /**
     * Merges the stored whitelist into the in-memory set rather than replacing it. enabled
     * defaults to true when nothing is stored.
     */
    private void loadSettings(AppContext context) {
        try {
            SharedPreferences prefs = context.getPreferences("lmb_shared_acc");
            this.whitelistPackages.addAll(prefs.getStringSet("ACC_WL_PACKAGES", new HashSet<>()));
            this.enabled = prefs.getBoolean("ACC_ENABLED", true);
        } catch (Exception e) {
            this.errorReporter.report(e);
        }
    }

    private boolean isWhitelisted(String packageName) {
        return this.whitelistPackages.contains(packageName);
    }

    /**
     * Drops a repeat from the same package within 100 ms. Example: with events at 1000 and 1080
     * ms, the second is dropped, while one at 1101 ms passes and restarts the window.
     */
    private boolean shouldProcessText(CharSequence packageName) {
        long now = SystemClock.elapsedRealtime();
        if (packageName.equals(this.lastText) && this.lastTextTime + 100 >= now) {
            return false;
        }
        this.lastText = packageName;
        this.lastTextTime = now;
        return true;
    }

    private void markMalfunction(AppContext context) {
        SharedPreferences prefs = context.getPreferences("LAMBADA_MALFUNCTION_SHARED_PREFERENCES");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("LAMBADA_DID_EVER_MALFUNCTION_KEY", true);
        editor.putString("LAMBADA_MALFUNCTION_VERSION", "1.6.6");
        editor.apply();
    }

    /**
     * Only adds packages. The whole accumulated set is what gets stored.
     */
    public void saveWhitelist(AppContext context, Set<String> whitelist) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(whitelist);
        this.whitelistPackages.addAll(whitelist);
        try {
            SharedPreferences prefs = context.getPreferences("lmb_shared_acc");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("ACC_WL_PACKAGES", this.whitelistPackages);
            editor.apply();
        } catch (Exception e) {
            this.errorReporter.report(e);
        }
    }

    /**
     * True only when the flag was written with the same version string that markMalfunction
     * writes.
     */
    public synchronized boolean hasMalfunctioned(AppContext context) {
        SharedPreferences prefs = context.getPreferences("LAMBADA_MALFUNCTION_SHARED_PREFERENCES");
        return prefs.getBoolean("LAMBADA_DID_EVER_MALFUNCTION_KEY", false) && "1.6.6".equals(prefs.getString("LAMBADA_MALFUNCTION_VERSION", ""));
    }

    public boolean checkMalfunction(ScanConfig config) {
        return detectMalfunction(new SessionTimings(config));
    }

    /**
     * Returns false while the accessibility service is off. Otherwise a last-event time below the
     * getDuration() value marks a lasting malfunction. The exception is when that value and the
     * end time both lie before the start time, in that order.
     */
    public synchronized boolean detectMalfunction(SessionTimings timings) {
        boolean enabled = PermissionUtils.isAccessibilityServiceEnabled(AppContext.requireInstance());
        if (!enabled) {
            return false;
        }
        long start = timings.getDuration();
        long end = timings.getEndTime();
        long delayedStart = timings.getStartTime();
        AppContext context = timings.getContext();
        long updateTime = instance.getLastUpdateTime();
        if (start < delayedStart && end < delayedStart && start < end) {
            return false;
        }
        if (updateTime < start) {
            markMalfunction(context);
            return true;
        }
        return false;
    }

    /**
     * Requires both the enabled setting and a connected service.
     */
    public boolean isActive() {
        return this.enabled && getInstance().isInitialized();
    }

    @Override
    public boolean isInitialized() {
        return this.connected;
    }

    /**
     * Before the first relevant event lastEventTime is 0, so this gives the time since boot.
     */
    public long getIdleTime() {
        return SystemClock.elapsedRealtime() - getLastEventTime();
    }

    public long getLastEventTime() {
        return this.lastEventTime;
    }

    private long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * State is reset even if clearing the history throws.
     */
    private void destroyInstance() {
        try {
            this.logger.debug(this.tag, "Will destroy instance.");
            PackageHistory.getInstance().clear();
        } finally {
            resetState();
        }
    }

    @Override // com.bd.android.shared.accessibility.AccessibilityServiceListener
    public void onServiceConnected(BdAccessibilityService service) {
        this.logger.info(this.tag, "onServiceConnected");
        AppInitializer.init(service);
        this.service = service;
        AccessibilityServiceInfo info = service.getServiceInfo();
        if (info != null) {
            // Requests interactive windows and records the resulting flags. A missing service info
            // is reported, and the service still counts as connected.
            info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
            service.setServiceInfo(info);
            ServiceState.getInstance().updateFlags(info.flags);
        } else {
            this.errorReporter.report(new NullPointerException());
        }
        loadSettings(AppContext.requireInstance());
        this.connected = true;
    }

    private void notifyPackageChanged(String packageName) {
        for (AccessibilityEventListener listener : this.listeners) {
            listener.onForegroundPackageChanged(packageName);
        }
    }

    /**
     * A throwing listener is reported and does not stop the others.
     */
    private void notifyListeners(String packageName, String className, AccessibilityEvent event, AccessibilityNodeInfo source, boolean packageChanged) {
        for (AccessibilityEventListener listener : this.listeners) {
            try {
                listener.onWindowEvent(this.service, packageName, className, event, source, packageChanged);
            } catch (Exception e) {
                this.errorReporter.report(e);
            }
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        long now = SystemClock.elapsedRealtime();
        // Set before the enabled and null checks, so every delivered event counts as activity for
        // detectMalfunction.
        this.lastUpdateTime = now;
        if (!this.enabled || event == null) {
            return;
        }
        CharSequence packageName = event.getPackageName();
        CharSequence className = event.getClassName();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            int eventType = event.getEventType();
            // Dropped repeats never reach lastEventTime or the package history.
            if (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && !shouldProcessText(packageName)) {
                return;
            }
            if (NodeUtils.isRelevantEventType(eventType)) {
                this.lastEventTime = now;
            }
            String packageNameString = packageName.toString();
            // History is updated before the whitelist check. Whitelisted packages still change the
            // foreground package and trigger onForegroundPackageChanged; they only miss
            // onWindowEvent.
            boolean packageChanged = PackageHistory.getInstance().recordEvent(packageNameString, eventType);
            if (packageChanged) {
                notifyPackageChanged(packageNameString);
            }
            if (isWhitelisted(packageNameString)) {
                return;
            }
            AccessibilityNodeInfo source = null;
            // If getSource throws, listeners get a null source.
            try {
                source = event.getSource();
            } catch (NullPointerException | IllegalStateException e) {
            }
            notifyListeners(packageNameString, className.toString(), event, source, packageChanged);
        }
    }

    public void setEnabled(AppContext context, boolean enabled) {
        Objects.requireNonNull(context);
        this.enabled = enabled;
        try {
            SharedPreferences prefs = context.getPreferences("lmb_shared_acc");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ACC_ENABLED", this.enabled);
            editor.apply();
        } catch (Exception e) {
            this.errorReporter.report(e);
        }
    }

    @Override
    public void onDestroy() {
        destroyInstance();
    }

    /**
     * The first listener registers this monitor with the service.
     */
    public void registerListener(AccessibilityEventListener listener) {
        Objects.requireNonNull(listener);
        this.listeners.add(listener);
        this.logger.debug(this.tag, "registerListener() listeners size = " + this.listeners.size());
        if (this.listeners.size() == 1) {
            BdAccessibilityService.registerListener(getInstance());
        }
    }

    /**
     * Leaving the set empty unregisters the monitor and clears all state, including the package
     * history. This happens on every removal that leaves it empty.
     */
    public void unregisterListener(AccessibilityEventListener listener) {
        Objects.requireNonNull(listener);
        this.listeners.remove(listener);
        this.logger.debug(this.tag, "unregisterListener() listeners size = " + this.listeners.size());
        if (this.listeners.size() == 0) {
            BdAccessibilityService.unregisterListener(getInstance());
            destroyInstance();
        }
    }

    private AccessibilityMonitor() {
        resetState();
    }
}
