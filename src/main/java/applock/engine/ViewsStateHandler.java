/*
 * Runs the lock lifecycle with two LockOverlay windows that share one AppLockScreen. lockOverlay
 * is shown first, focusOverlay is added 500 ms later, and lockOverlay is removed 300 ms after
 * that. The engine becomes VISIBLE as soon as the lock is registered, so the timed
 * MOVE_TO_FOCUS_VIEW and HIDE_NO_FOCUS_VIEW events reach onEnter. The engine calls onUpdate while
 * NOT_SHOWN, onEnter while VISIBLE and onDispatch while SMART_UNLOCK.
 */
package applock.engine;

import android.content.Context;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.internal.ui.AppLockScreen;
import com.lantavia.applock.sdk.internal.ui.LockOverlay;

import app.lock2.AppLockPreferences;
import app.lock2.AppLockUtils;
import app.module.ContextAware;
import app.module.EventListener;

class ViewsStateHandler implements EventListener {
    private static final String logTag = "al-engine-" + ViewsStateHandler.class.getSimpleName();
    private final AppLockScreen lockView;
    private ContextAware lockOverlay;
    private ContextAware focusOverlay;
    private AppLockEngine engine;
    private Context appContext;

    ViewsStateHandler(Context context, AppLockEngine engine) {
        appContext = context.getApplicationContext();
        this.engine = engine;
        engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
        lockView = new AppLockScreen(context, this.engine);
        // Both overlays wrap the same lockView instance and differ only in their constructor
        // flags.
        lockOverlay = new LockOverlay(false, false, false, lockView);
        focusOverlay = new LockOverlay(true, false, true, lockView);
    }

    @Override
    public void onEnter(LockEvent event) {
        switch (event.type) {
            // Any locked-app event, even one for the protected package, closes both overlays and
            // is reposted so that onUpdate draws the lock again. Closing first matters because
            // cancelPendingEvents would otherwise remove the repost.
            case LOCKED_PACKAGE_FOREGROUND:
                closeViews();
                engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                AppLockEngine.postEvent(event.type, event.packageName);
                BDUtils.logDebugDebug(logTag, "Locked package foreground,goind to NOT_SHOWN and resending event");
                break;
            // There is no own-package check here, so any non-locked app closes the lock.
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                closeViews();
                engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                BDUtils.logDebugDebug(logTag, "Not locked package foreground, going to NOT_SHOWN");
                break;
            case SUCCESSFUL_UNLOCK:
                engine.setLockedViewPackage(engine.getLockedPackage());
                closeViews();
                if (AppLockUtils.shouldShowSmartWifiPrompt(appContext)) {
                    AppLockPreferences.getInstance().recordSmartUnlockFailure();
                } else {
                    engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                    BDUtils.logDebugDebug(logTag, "Succesfull unlock, going to NOT_SHOWN");
                }
                break;
            case HIDE_SCREEN:
                closeViews();
                engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                BDUtils.logDebugDebug(logTag, "Hide screen request, going to NOT_SHOWN");
                break;
            // Acts only while the foreground app is the protected one. The overlays are rebuilt
            // and the timed hand-off runs again: lockOverlay at 0, focusOverlay at 500 ms, and
            // lockOverlay removed at 800 ms.
            case CONFIG_CHANGED:
                if (engine.isForegroundProtected()) {
                    closeViews();
                    lockOverlay.register(appContext);
                    engine.postEventDelayed(LockEvent.EventType.MOVE_TO_FOCUS_VIEW, null, 500);
                    BDUtils.logDebugDebug(logTag, "Redrawing screen");
                }
                break;
            case MOVE_TO_FOCUS_VIEW:
                focusOverlay.register(appContext);
                engine.postEventDelayed(LockEvent.EventType.HIDE_NO_FOCUS_VIEW, null, 300);
                BDUtils.logDebugDebug(logTag, "Displaying focus view");
                break;
            // Last step of the hand-off, which leaves only focusOverlay registered.
            case HIDE_NO_FOCUS_VIEW:
                lockOverlay.unregister(appContext);
                BDUtils.logDebugDebug(logTag, "Hiding no focus view");
                break;
        }
    }

    @Override
    public void onLeave() {
        onReset();
    }

    @Override
    public void onUpdate(LockEvent event) {
        switch (event.type) {
            case REDRAW_SCREEN:
            case LOCKED_PACKAGE_FOREGROUND:
                boolean canShow = engine.canShowLockScreen(event);
                AppLockUtils.setDialogShowing(canShow, "ProcViews");
                if (canShow) {
                    if (event.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND) {
                        engine.onLockScreenDismissed();
                    }
                    engine.setProtectedPackage(event.packageName);
                    lockView.reset();
                    lockOverlay.register(appContext);
                    engine.postEventDelayed(LockEvent.EventType.MOVE_TO_FOCUS_VIEW, null, 500);
                    // Setting VISIBLE right away sends the delayed MOVE_TO_FOCUS_VIEW to onEnter;
                    // in NOT_SHOWN, onUpdate would ignore it.
                    engine.setState(AppLockEngine.EngineState.VISIBLE);
                    BDUtils.logDebugDebug(logTag, "Locked package on fground, moving from NOT_SHOWN to VISIBLE");
                }
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                // Runs for any non-locked app, this one included, and retires the last unlocked
                // package.
                engine.onLockScreenDismissed();
                break;
        }
    }

    @Override
    public void onDispatch(LockEvent event) {
        switch (event.type) {
            case LOCKED_PACKAGE_FOREGROUND:
                engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                if (!engine.isForegroundProtected()) {
                    engine.onLockScreenDismissed();
                    AppLockEngine.postEvent(event.type, event.packageName);
                    BDUtils.logDebugDebug(logTag, "Foreground app is not current protected, forwarding event");
                }
                BDUtils.logDebugDebug(logTag, "Locked app in foreground, moving to NOT_SHOWN");
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                if (!engine.isOwnPackage()) {
                    engine.onLockScreenDismissed();
                    BDUtils.logDebugDebug(logTag, "Foreground app is not locked, not applock, moving to NOT_SHOWN");
                    engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                }
                break;
        }
    }

    /**
     * Cancelling also drops pending MOVE_TO_FOCUS_VIEW and HIDE_NO_FOCUS_VIEW, so old timed steps
     * cannot act on a lock that is drawn later.
     */
    private void closeViews() {
        lockOverlay.unregister(appContext);
        focusOverlay.unregister(appContext);
        engine.cancelPendingEvents();
    }

    /**
     * Same teardown as closeViews plus the NOT_SHOWN state; onLeave uses it as well.
     */
    @Override
    public void onReset() {
        lockOverlay.unregister(appContext);
        focusOverlay.unregister(appContext);
        engine.cancelPendingEvents();
        engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
        BDUtils.logDebugDebug(logTag, "Resetting state, " + AppLockEngine.EngineState.NOT_SHOWN.name());
    }

    @Override
    public int type() {
        return 2;
    }

}
