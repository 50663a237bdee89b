/*
 * Base class for monitors that turn platform signals into Event2 objects and pass them to one
 * Listener. updateLifecycle holds a per-instance tryLock and first calls updateState. updateState
 * refreshes the blacklist and activation filter, which all monitors share under a static
 * read-write lock, and recomputes whether this monitor is active. updateLifecycle then calls
 * onGranted, onUpdate or onRevoked, depending on the active flag and checkPermissions. Subclasses
 * call postEvent, which sends each event down two independent paths: a payload path gated by the
 * Bx scan settings, and an event path gated by clean state, own-package checks, the shared filter
 * and the blacklist.
 */
package app.defaults;

import com.lantavia.lambada.cs.CleanState;

import org.json.JSONException;

import app.clean.ActivationState;
import app.clean.ControlStage;
import app.device.AppStateManager;
import reporting.ErrorReporter;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import app.evrovio.Logger;
import app.payload.EventPayload;
import app.permission.PermissionChecker;
import app.permission.PermissionListener;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class BaseMonitor extends PermissionChecker {
    private static final ErrorReporter errorReporter = ErrorReporter.getInstance();
    private static final Logger logUtil = Logger.getInstance();

    /**
     * created is set only after onGranted returns without throwing, and markDestroyed clears it.
     * destroyed keeps isEnabled false until updateLifecycle next attempts onGranted.
     */
    private volatile boolean created = false;
    private volatile boolean destroyed = false;
    /**
     * Starts true, and the default onUpdate clears it; after that, updateLifecycle skips created
     * monitors. An override that leaves it set gets onUpdate on every such pass.
     */
    protected boolean updatePending = true;

    /**
     * updateState recomputes active on each call, unless started is set; start() sets started and
     * nothing here clears it.
     */
    private boolean active = false;
    private boolean started = false;

    private final ReentrantLock lifecycleLock = new ReentrantLock();
    /**
     * Static, so it guards eventFilter and listenedTypes for every monitor instance, not just this
     * one.
     */
    private static final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();

    private final Set<EventType> eventTypes;

    /**
     * Shared by all monitors and replaced by every updateState call, so the most recent call from
     * any monitor decides it.
     */
    private static ActivationState eventFilter = ActivationState.empty();
    /**
     * Blacklisted types from the control. It is null before the first updateState or when the
     * control returns null, and null blacklists nothing.
     */
    private static Set<EventType> listenedTypes;

    /**
     * Per-instance result of cleanState.sharesCategory(this), refreshed by updateState. It lets
     * clean-state events through isCleanStateEvent and keeps the monitor active in shouldMonitor.
     */
    private boolean inCleanState = false;
    private Listener listener;

    private final String tag;

    protected BaseMonitor(Set<EventType> eventTypes) {
        this(eventTypes, null);
    }

    /**
     * True only when clean state is on, this monitor shares its category, CleanState whitelists
     * the event and the event is not exempt.
     */
    private boolean isCleanStateEvent(Event2 event, CleanState cleanState) {

        if (cleanState == null || !cleanState.isCleanState() || !inCleanState) {
            return false;
        }

        if (!CleanState.isWhitelisted(event)) {
            return false;
        }


        if (event.isCleanStateExempt()) {
            return false;
        }

        return true;
    }

    /**
     * A null package name is not whitelisted. Otherwise only packages AppStateManager reports as
     * the app's own are whitelisted, and processEvent drops their events.
     */
    private boolean isWhitelisted(String packageName) {
        if (packageName == null) {
            return false;
        }

        AppStateManager asm = AppStateManager.getInstance();

        return asm.isOwnPackage(packageName);
    }

    /**
     * The filter and blacklist are read under the read lock, so updateState cannot swap them
     * partway through the checks.
     */
    private void deliverEvent(Event2 event) {
        this.stateLock.readLock().lock();
        try {
            if (eventFilter.isEmpty()) {
                // Return early as nothing passes the filter
                return;
            }

            if (!eventFilter.matches(event.getEventType())) {
                return;
            }
            if (listenedTypes != null && listenedTypes.contains(event.getEventType())) {
                return;
            }
        } finally {
            this.stateLock.readLock().unlock();
        }

        // The listener is called only after the read lock is released, so listener code never runs
        // while holding stateLock. A missing listener is reported, not thrown.
        Listener listener = this.listener;
        if (listener == null) {
            errorReporter.report(new IllegalStateException("No listener"));
            return;
        }

        // forward event to listener
        listener.onEvent(event, this);
    }

    /**
     * Returns silently during an active clean-state scan, for the app's own packages, or while the
     * monitor is not enabled.
     */
    private void processEvent(AppContext appContext, Event2 event) {
        ControlStage control = ControlStage.getInstance(appContext);

        if (control.isCleanStateActive()) {
            return;
        }

        if (isWhitelisted(event.getPackageName())) {
            return;
        }

        CleanState cleanState = CleanState.getInstance(appContext);
        if (!isEnabled()) {
            return;
        }

        boolean isCleanStateEvent = isCleanStateEvent(event, cleanState);
        if (isCleanStateEvent) {
            // mark events detected after CleanState with the time elapsed from the start of CleanState
            long timeInCleanState = cleanState.getTimeSinceCleanState();
            event.put(EventField.LONG_TIME_IN_CLEAN_STATE, timeInCleanState);
        }

        // Post event no matter what
        deliverEvent(event);

        // The rescan is scheduled after delivery. If reading the package name throws,
        // scheduleRescan is still called, with null.
        if (isCleanStateEvent) {
            // Schedule a rescan for the event's package
            String packageName = null;
            try {
                packageName = event.getPackageName();
            } catch (Exception ignored) { }

            cleanState.scheduleRescan(packageName);
        }
    }

    /**
     * This path skips the clean-state, filter and blacklist rules; it needs only Bx scanning
     * enabled and the control to claim the event. A JSONException is reported, while a
     * NoSuchFieldException drops the event without a report.
     */
    private void deliverParsedEvent(AppContext appContext, Event2 event) {
        ControlStage control = ControlStage.getInstance(appContext);

        if (!control.isBxScanEnabled()) {
            return;
        }

        if (!control.isBxEventOf(event)) {
            return;
        }

        EventPayload payload;

        try {
            payload = EventPayload.fromEvent(appContext, event);
        } catch (JSONException e) {
            errorReporter.report(e);
            return;
        } catch (NoSuchFieldException e) {
            return;
        }

        Listener listener = this.listener;
        if (listener == null) {
            errorReporter.report(new IllegalStateException("No listener"));
            return;
        }

        // forward event to listener
        listener.onPayload(payload, this);
    }

    /**
     * A null Bx set counts as containing none of this monitor's types.
     */
    private boolean hasMonitoredType(ControlStage control) {

        if (!control.isBxScanEnabled()) {
            return false;
        }

        Set<EventType> supportedEventTypes = control.getBxEvents();

        if (supportedEventTypes == null) {
            return false;
        }

        for (EventType eventType : this.eventTypes) {
            if (supportedEventTypes.contains(eventType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false if every own type is blacklisted. Otherwise it returns true if clean state is
     * on and this monitor shares its category, and else whether any own type matches the filter.
     * Example: types {A, B}, blacklist {A}, filter matching only B. A changes nothing; B clears
     * allTypesBlacklisted and sets atLeastOneAllowed, so the loop breaks and the result is true.
     */
    private boolean shouldMonitor(ControlStage control, CleanState cleanState) {

        if (control.isCleanStateActive()) {
            // Never monitor during the CleanState scan
            return false;
        }

        // Starts true only when a blacklist exists, so an empty eventTypes set with a non-null
        // blacklist yields false.
        boolean allTypesBlacklisted = false;

        if (listenedTypes != null) {
            allTypesBlacklisted = true;
        }

        boolean atLeastOneAllowed = false;

        // Each break fires once both flags are settled, because neither flag can change back
        // afterwards.
        for (EventType eventType : this.eventTypes) {
            if (listenedTypes != null && !listenedTypes.contains(eventType)) {
                allTypesBlacklisted = false;
                if (atLeastOneAllowed) {
                    break;
                }
            }

            if (eventFilter.matches(eventType)) {
                atLeastOneAllowed = true;
                if (!allTypesBlacklisted) {
                    break;
                }
            }
        }

        if (allTypesBlacklisted) {
            return false;
        }

        if (this.inCleanState && cleanState.isCleanState()) {
            return true;
        }

        return atLeastOneAllowed;
    }

    public void onUpdate() {
        updatePending = false;
    }

    /**
     * The two paths are wrapped separately, so an exception in the payload path is reported and
     * the event path still runs.
     */
    protected void postEvent(Event2 event) {
        AppContext appContext = AppContext.requireInstance();

        try {
            deliverParsedEvent(appContext, event);
        } catch (Exception e) {
            errorReporter.report(e);
        }

        try {
            processEvent(appContext, event);
        } catch (Exception e) {
            errorReporter.report(e);
        }
    }

    Set<EventType> getFilteredEventTypes() {
        this.stateLock.readLock().lock();
        try {
            return eventFilter.filter(this.eventTypes);
        } finally {
            this.stateLock.readLock().unlock();
        }
    }

    public Set<EventType> getEventTypes() {
        return eventTypes;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Enabled as soon as updateState or start sets active, even before onGranted runs.
     */
    public boolean isEnabled() {
        return (active || this.started) && !destroyed;
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * tryLock makes a concurrent call return at once instead of waiting, so that pass is skipped
     * rather than queued.
     */
    public void updateLifecycle(AppContext appContext) {
        if(!this.lifecycleLock.tryLock())
            return;

        try {
            ControlStage control = ControlStage.getInstance(appContext);
            CleanState cleanState = CleanState.getInstance(appContext);

            updateState(control, cleanState);

            // With active set and checkPermissions false, a created monitor gets onUpdate while
            // updatePending is set, and an uncreated one gets onGranted. Any other case tears down
            // a created monitor.
            if(active && !checkPermissions(appContext)) {
                if(created && !updatePending) {
                    return;
                }

                if (created) {
                    onUpdate();
                } else {
                    try {
                        // destroyed is cleared before onGranted so that isEnabled is already true
                        // inside it and in any work it starts. If onGranted throws, created stays
                        // false and the next pass retries.
                        destroyed = false;
                        logUtil.debug(tag, "Calling onCreate");
                        onGranted(appContext);
                        created = true;
                    } catch (Exception e) {
                        errorReporter.report(e);
                    }
                }
            } else {
                if(created) {
                    logUtil.debug(tag, "Calling onDestroy for " + this.getClass().getSimpleName());
                    onRevoked(appContext);
                    markDestroyed();
                }
            }
        } finally {
            this.lifecycleLock.unlock();
        }
    }

    public void start() {
        this.started = true;
        setActive(true);
    }

    public void markDestroyed() {
        this.created = false;
        this.destroyed = true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes the static write lock, so deliverEvent and getFilteredEventTypes of every monitor wait
     * while it runs. Clean state selects the control's minimum activation state, otherwise the
     * maximum.
     */
    public void updateState(ControlStage control, CleanState cleanState) {
        this.stateLock.writeLock().lock();

        try {
            listenedTypes = control.getBlacklistedEvents();

            if (cleanState.isCleanState()) {
                eventFilter = control.getMinActivationState();
            } else {
                eventFilter = control.getMaxActivationState();
            }

            inCleanState = cleanState.sharesCategory(this);

            if (started) {
                return;
            }

            if (hasMonitoredType(control)) {
                // Started via Bx Scan
                setActive(true);
                return;
            }

            setActive(shouldMonitor(control, cleanState));
        } finally {
            this.stateLock.writeLock().unlock();
        }
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A null eventTypes throws NullPointerException here. The one-argument constructor passes null
     * permissions to PermissionChecker.
     */
    protected BaseMonitor(Set<EventType> eventTypes, String[] permissions) {
        super(permissions);

        this.eventTypes = Objects.requireNonNull(eventTypes);
        this.tag = logUtil.getTag(this);
    }

    /**
     * onPayload receives the Bx path's payloads and onEvent receives the filtered events; both get
     * the monitor itself as the PermissionListener.
     */
    public interface Listener {
        void onPayload(EventPayload payload, PermissionListener permissionListener);
        void onEvent(Event2 event, PermissionListener permissionListener);
    }
}
