/*
 * Turns foreground-app changes and system broadcasts into LockEvent messages and processes them
 * one at a time on a main-looper Handler. Each event goes to the current EventListener: onUpdate
 * while the engine state is NOT_SHOWN, onDispatch while SMART_UNLOCK, and onEnter while VISIBLE.
 * selectHandler picks that listener, either HybridStateHandler or ViewsStateHandler. The listener
 * moves the engine along through setState, setProtectedPackage and setLockedViewPackage, and both
 * package values are also saved through AppLockPreferences. The static postEvent needs a
 * constructed engine; dispose tears the engine down and clears the static handler.
 */
package applock.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.applock.sdk.commands.LockMode;
import com.lantavia.applock.sdk.commands.UnlockType;
import com.lantavia.applock.sdk.internal.ui.HybridController;
import com.lantavia.applock.sdk.internal.ui.LockOverlay;

import java.util.concurrent.TimeUnit;

import app.aggregator.Aggregator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.lock2.AppList;
import app.lock2.AppLockManager;
import app.lock2.AppLockPreferences;
import app.lock2.AppLockUtils;
import app.lock2.BiometricsUtils;
import app.lock2.ExpiringSet;
import app.module.EventListener;
import app.module.ForegroundListener;

public class AppLockEngine implements ForegroundListener {

    private static final String className = AppLockEngine.class.getSimpleName();
    private static final String logTag = "al-engine-" + className;
    /**
     * Elapsed-realtime of the most recent successful unlock. canShowLockScreen refuses to lock for
     * 500 ms after it, and resetUnlockState sets it back to 0.
     */
    public static long lastUnlockTime = 0;
    /**
     * Static so the static postEvent can reach it; each new engine replaces it, and dispose sets
     * it to null.
     */
    private static Handler handler;
    private static final long lockTimeoutMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * Package from the latest LOCKED_PACKAGE_FOREGROUND or NOT_LOCKED_PACKAGE_FOREGROUND event,
     * recorded before dispatch; selectHandler clears it.
     */
    private String foregroundPackage;
    /**
     * Package the user last unlocked. While it is set, canShowLockScreen skips locking it again,
     * and every change is written to AppLockPreferences.
     */
    private String lockedViewPackage;
    private String protectedPackage;
    private EngineState state;
    private EventListener stateHandler;
    private Context appContext;
    private boolean stateEnabled;
    private Aggregator aggregator;
    private boolean pendingForegroundCheck = false;
    private boolean restarted;
    /**
     * Packages unlocked in BRIEF_EXIT mode, added by onLockScreenDismissed. canShowLockScreen lets
     * them through without a lock while they remain in the set.
     */
    private ExpiringSet briefExitPackages;

    private SharedPreferences prefs;

    private void report(String message, boolean toast) {
        if (toast) {
            BDUtils.reportToFirebase(new Exception(message));
        }
        else {
            BDUtils.logToFirebase(message);
        }
    }

    /**
     * Acts only while a SCREEN_ON check is pending. It passes the aggregator's current foreground
     * package, when non-null, to updateForegroundPackage, then starts the aggregator and clears
     * the flag.
     */
    private void startAggregatorIfPending() {
        if (pendingForegroundCheck) {
            BDUtils.logDebugDebug(className, "checkStartAggregator foreground package update");
            String foregroundPkg = aggregator.getForegroundPackage();
            if (foregroundPkg != null) {
                aggregator.updateForegroundPackage(foregroundPkg);
            }
            aggregator.start();
            pendingForegroundCheck = false;
        }
    }

    public AppLockEngine(Context context) {
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences("userstate.xml", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved yet; USER_BACKGROUND, USER_FOREGROUND and
        // dispose write it back.
        stateEnabled = prefs.getBoolean("state", true);
        aggregator = new Aggregator(context, this);
        briefExitPackages = new ExpiringSet(lockTimeoutMillis);
        state = EngineState.NOT_SHOWN;

        handler = new Handler(appContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (stateHandler == null) {
                    return;
                }
                LockEvent event = (LockEvent) msg.obj;
                BDUtils.logDebugDebug(logTag, "Processing event : " + event.type.name() +
                        (event.packageName != null ? " with pack : " + event.packageName : "") +
                        " on state " + state.name() + "...");

                // Recorded before the switch so that isOwnPackage and isForegroundProtected,
                // called from the listener, see this event's package.
                if (event.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND
                        || event.type == LockEvent.EventType.NOT_LOCKED_PACKAGE_FOREGROUND) {
                    foregroundPackage = event.packageName;
                }

                switch (state) {
                    case NOT_SHOWN:
                        stateHandler.onUpdate(event);
                        break;
                    case SMART_UNLOCK:
                        stateHandler.onDispatch(event);
                        break;
                    case VISIBLE:
                        stateHandler.onEnter(event);
                        break;
                }
            }
        };

        // Posted at the front of the queue so the listener is created on the main looper; until it
        // runs, stateHandler is null and events are dropped.
        scheduleHandlerSelection();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        appContext.registerReceiver(configReceiver, intentFilter);

        report("AppLockEngine initialized", false);
        report("SecurityPatch=" + Build.VERSION.SECURITY_PATCH, false);
    }

    /**
     * Every LockEvent uses message code 8, which is what cancelPendingEvents removes. It uses the
     * static handler of the most recently constructed engine.
     */
    static void postEvent(LockEvent.EventType eventType, String packname) {
        Message msg = handler.obtainMessage(8, new LockEvent(eventType, packname));
        handler.sendMessage(msg);
    }

    /**
     * The timestamp is set before SUCCESSFUL_UNLOCK is queued, so the 500 ms guard in
     * canShowLockScreen already applies when later events arrive.
     */
    public static void onSuccessfulUnlock(String packageName, UnlockType unlockType) {
        lastUnlockTime = SystemClock.elapsedRealtime();
        BDUtils.logDebugDebug(logTag, "onSuccessfulUnlock()");
        AppLockUtils.postAppUnlockEvent(packageName, true, null, unlockType);
        postEvent(LockEvent.EventType.SUCCESSFUL_UNLOCK, null);

    }

    /**
     * Removes queued and delayed LockEvents, including pending MOVE_TO_FOCUS_VIEW and
     * HIDE_NO_FOCUS_VIEW. Runnables from scheduleHandlerSelection and scheduleRefresh carry no
     * such code and stay queued.
     */
    void cancelPendingEvents() {
        handler.removeMessages(8);
    }

    /**
     * The listener's onLeave may call cancelPendingEvents, which needs handler, so the references
     * are nulled only afterwards. stateEnabled is saved so the next engine starts with it.
     */
    public void dispose() {
        BDUtils.logDebugDebug(logTag, "dispose() : ");
        report("AppLockEngine disposed with state: " + state.name(), EngineState.VISIBLE == state);
        prefs.edit()
                .putBoolean("state", stateEnabled)
                .apply();
        aggregator.stop();
        handler.removeCallbacksAndMessages(null);
        appContext.unregisterReceiver(configReceiver);
        stateHandler.onLeave();

        handler = null;
        aggregator = null;
        stateHandler = null;
        prefs = null;
    }

    public void scheduleHandlerSelection() {
        handler.postAtFrontOfQueue(AppLockEngine.this::selectHandler);
    }

    void postEventDelayed(LockEvent.EventType eventType, String packname, long delay) {
        Message msg = handler.obtainMessage(8, new LockEvent(eventType, packname));
        handler.sendMessageDelayed(msg, delay);
    }

    void postEventAtFront(LockEvent.EventType eventType, String packname) {
        Message msg = handler.obtainMessage(8, new LockEvent(eventType, packname));
        handler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * True when the foreground string starts with this app's package name and either has no ':' or
     * ends with HybridController.EmptyActivity's class name. Example, with package name p: "p"
     * gives true, "p:" followed by that class name gives true, and "p:Other" gives false.
     */
    boolean isOwnPackage() {
        if (foregroundPackage == null || appContext == null)
            return false;
        if (foregroundPackage.startsWith(appContext.getPackageName())) {
            if (foregroundPackage.contains(":")) {
                if (foregroundPackage.endsWith(HybridController.EmptyActivity.class.getName()))
                    return true;
                else
                    return false;
            } else {
                return true;
            }

        }
        return false;
    }

    boolean isForegroundProtected() {
        if (foregroundPackage == null || protectedPackage == null)
            return false;
        return foregroundPackage.equals(protectedPackage);
    }

    public void scheduleRefresh() {
        handler.postAtFrontOfQueue(AppLockEngine.this::refreshState);
    }

    /**
     * Type 2 (ViewsStateHandler) is chosen when BiometricsUtils.shouldResetBiometrics is true,
     * otherwise type 1 (HybridStateHandler). If the type is unchanged, nothing happens. A switch
     * clears the tracked packages and resets the old listener, then creates the new one, whose
     * constructor sets the state to NOT_SHOWN.
     */
    private void selectHandler() {
        // 1: hybrid controller handler, 2: overlay views handler
        int type;
        if (BiometricsUtils.shouldResetBiometrics(appContext)) {
            type = 2;
        } else {
            type = 1;
        }

        if (stateHandler != null && stateHandler.type() == type) {
            return;
        }
        foregroundPackage = null;
        protectedPackage = null;
        if (stateHandler != null)
            stateHandler.onReset();

        switch (type) {
            case 1:
                stateHandler = new HybridStateHandler(appContext, this);
                break;
            case 2:
                stateHandler = new ViewsStateHandler(appContext, this);
                break;
        }
    }

    /**
     * Reloads the saved packages. A saved protected package with no unlocked package queues
     * REDRAW_SCREEN ahead of other events. Because the state is now NOT_SHOWN, onUpdate receives
     * it and draws the lock again if canShowLockScreen allows.
     */
    private void refreshState() {
        state = EngineState.NOT_SHOWN;
        protectedPackage = AppLockPreferences.getInstance().getLastProtectedPackage();
        lockedViewPackage = AppLockPreferences.getInstance().getLastUnlockedPackage();
        if (protectedPackage != null && lockedViewPackage == null) {
            postEventAtFront(LockEvent.EventType.REDRAW_SCREEN, protectedPackage);
        }
    }

    public BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                onConfigurationChanged();
            }
        }
    };

    void setProtectedPackage(String protectedPackage) {
        this.protectedPackage = protectedPackage;
        AppLockPreferences.getInstance().setLastProtectedPackage(protectedPackage);
    }

    void setState(EngineState state) {
        this.state = state;
    }

    public void setLockedViewPackage(String lockedViewPackage) {
        this.lockedViewPackage = lockedViewPackage;
        AppLockPreferences.getInstance().setLastUnlockedPackage(this.lockedViewPackage);
    }

    public String getLockedPackage() {
        return this.protectedPackage;
    }

    /**
     * Checks run in order and stop at the first refusal: no saved PIN, under 500 ms since the last
     * unlock, no overlay permission, the package is the one already unlocked, or BRIEF_EXIT mode
     * with the package in briefExitPackages, which also posts a BRIEF_EXIT unlock event. Example:
     * an unlock at 10 000 ms and an event at 10 300 ms give 300 < 500, so no lock. The last two
     * checks apply only to LOCKED_PACKAGE_FOREGROUND, so REDRAW_SCREEN skips them.
     */
    boolean canShowLockScreen(LockEvent lockEvent) {

        if (!SharedUtils.isApplicationPINSaved()) {
            return false;
        }

        if (SystemClock.elapsedRealtime() - lastUnlockTime < 500) {
            return false;
        }

        if (!Settings.canDrawOverlays(appContext)) {
            return false;
        }

        if (lockEvent.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND &&
                lockedViewPackage != null &&
                lockedViewPackage.equals(lockEvent.packageName)) {
            return false;
        }

        if (lockEvent.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND &&
                AppLockManager.requireInstance().getLockMode() == LockMode.BRIEF_EXIT &&
                briefExitPackages.contains(lockEvent.packageName)) {
            AppLockUtils.postAppUnlockEvent(lockEvent.packageName, true, null, UnlockType.BRIEF_EXIT);
            return false;
        }

        return true;
    }


    /**
     * The package is first broadcast locally unless that notice is disabled, then classified by
     * AppList. Locked packages mark the dialog as showing before their event is queued. With
     * LockOverlay.debugFlag set, no event is posted.
     */
    @Override
    public void onForegroundPackageChanged(String packageName) {
        BDUtils.logDebugDebug(logTag, "onForegroundPackageChanged() :" + " " + packageName);
        if (!AppLockPreferences.getInstance().isUnsupportedBrowserNotificationDisabled()) {
            Intent intent = new Intent("com.lantavia.applock.sdk.ACTION_FGND_PKG_CHANGED");
            intent.putExtra("EXTRA_PKG_NAME", packageName);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        if (!LockOverlay.debugFlag) {
            if (AppList.getInstance().shouldRequireLock(packageName)) {
                AppLockUtils.setDialogShowing(true, "onForegroundPackageChanged");
                postEvent(LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND, packageName);

            } else {
                postEvent(LockEvent.EventType.NOT_LOCKED_PACKAGE_FOREGROUND, packageName);
            }
        } else {
            BDUtils.logDebugDebug(logTag, "cannot show lock screen: LockViewHelper.isShowing() = true");
        }
    }

    /**
     * USER_FOREGROUND and USER_BACKGROUND persist stateEnabled and start or stop the aggregator;
     * screen on, present and off act only while it is true. SCREEN_ON sets the pending flag and
     * consumes it at once, so USER_PRESENT starts the aggregator only if a check is still pending.
     * A time change is matched by the Intent constant or the literal string.
     */
    public void handleSystemAction(String action) {
        if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
            stateEnabled = true;
            prefs.edit()
                    .putBoolean("state", stateEnabled)
                    .apply();
            aggregator.start();
        } else if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
            stateEnabled = false;
            prefs.edit()
                    .putBoolean("state", stateEnabled)
                    .apply();
            aggregator.stop();
        } else if (Intent.ACTION_SCREEN_ON.equals(action) && stateEnabled) {
            pendingForegroundCheck = true;
            startAggregatorIfPending();
        } else if (Intent.ACTION_USER_PRESENT.equals(action) && stateEnabled) {
            startAggregatorIfPending();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action) && stateEnabled) {
            resetUnlockState();
            aggregator.stop();
        } else if ("restart".equals(action) && !restarted) {
            scheduleRefresh();
            aggregator.start();
            restarted = true;
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                "android.intent.action.ACTION_TIME_CHANGED".equals(action)) {
            resetUnlockState();
            aggregator.start();
        } else if ("update_state_processor".equals(action)) {
            scheduleHandlerSelection();
        }
    }

    /**
     * Reset unlock state.<br>
     * Clear last unlock time.<br>
     * Reset protected package name.<br>
     * Reset last unlocked package name.<br>
     */
    public void resetUnlockState() {
        // With 0, the elapsed difference is the whole uptime, so the 500 ms guard in
        // canShowLockScreen no longer blocks.
        lastUnlockTime = 0;
        onLockScreenCancelled();
        setProtectedPackage(null);
        setLockedViewPackage(null);
        cancelPendingEvents();
        stateHandler.onReset();
    }

    public void onViewAttached() {
        BDUtils.logDebugDebug(logTag, "onViewAttached()");
        postEvent(LockEvent.EventType.VIEW_ATTACHED, null);
    }

    public void onConfigurationChanged() {
        BDUtils.logDebugDebug(logTag, "onConfiguration change()");
        postEvent(LockEvent.EventType.CONFIG_CHANGED, foregroundPackage);
    }

    /**
     * Called before a lock is drawn for a new package and when a non-locked app comes forward. In
     * BRIEF_EXIT mode the previously unlocked package joins briefExitPackages; both tracked
     * packages are then cleared and saved as null.
     */
    public void onLockScreenDismissed() {
        if (lockedViewPackage != null && AppLockManager.requireInstance().getLockMode() == LockMode.BRIEF_EXIT) {
            briefExitPackages.add(lockedViewPackage);
        }
        setLockedViewPackage(null);
        setProtectedPackage(null);
    }

    public void onLockScreenCancelled() {
        BDUtils.logDebugDebug(logTag, "onCancelLockScreen()");
        postEvent(LockEvent.EventType.HIDE_SCREEN, null);
    }


    enum EngineState {
        NOT_SHOWN, VISIBLE, SMART_UNLOCK
    }

}
