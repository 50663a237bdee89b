/*
 * Runs the lock lifecycle through the shared HybridController overlay, whose screen is a new
 * AppLockScreen. The engine becomes VISIBLE only when a VIEW_ATTACHED event confirms the
 * attachment, not when the overlay is registered. The engine calls onUpdate while NOT_SHOWN,
 * onEnter while VISIBLE and onDispatch while SMART_UNLOCK. lockShown and hideAfterAttach cover the
 * gap between registering the overlay and its attachment.
 */
package applock.engine;

import android.content.Context;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.internal.ui.AppLockScreen;
import com.lantavia.applock.sdk.internal.ui.HybridController;

import app.lock2.AppLockPreferences;
import app.lock2.AppLockUtils;
import app.module.ContextAware;
import app.module.EventListener;

public class HybridStateHandler implements EventListener {
    private static final String logTag = "al-engine-" + HybridStateHandler.class.getSimpleName();
    private ContextAware overlay;
    private AppLockScreen lockView;
    private Context appContext;
    private AppLockEngine engine;
    private boolean lockShown, hideAfterAttach;

    /**
     * Binds HybridController to the engine, then gives its instance the new AppLockScreen as
     * screen; the engine state starts at NOT_SHOWN.
     */
    HybridStateHandler(Context context, AppLockEngine engine) {
        this.appContext = context.getApplicationContext();
        this.engine = engine;
        this.engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
        lockShown = false;
        hideAfterAttach = false;
        HybridController.init(this.engine);
        overlay = HybridController.getInstance();
        lockView = new AppLockScreen(context, this.engine);
        HybridController.getInstance().setScreen(lockView);
    }

    /**
     * Unlike onReset, this leaves the engine state to the caller. Cancelling drops events still
     * queued for the closed view.
     */
    private void closeViews() {
        overlay.unregister(appContext);
        engine.cancelPendingEvents();
    }

    @Override
    public void onEnter(LockEvent event) {
        switch (event.type) {
            case LOCKED_PACKAGE_FOREGROUND:
                // A different locked package came forward, so the overlay closes and the event is
                // reposted; as NOT_SHOWN it then reaches onUpdate, which locks the new package.
                // closeViews must run before the repost, or cancelPendingEvents would drop it. The
                // protected package itself is ignored.
                if (!engine.isForegroundProtected()) {
                    closeViews();
                    engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                    AppLockEngine.postEvent(event.type, event.packageName);
                    BDUtils.logDebugDebug(logTag, "Locked package foreground, Moving from VISIBLE to NOT_SHOWN and resending event");
                }
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                // Own-package foreground, such as the EmptyActivity, keeps the lock visible.
                if (!engine.isOwnPackage()) {
                    closeViews();
                    engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                    BDUtils.logDebugDebug(logTag, "Not locked package foreground, Moving from VISIBLE to NOT_SHOWN");
                }
                break;
            case SUCCESSFUL_UNLOCK:
                // Records the protected package as unlocked so canShowLockScreen won't lock it
                // again. When shouldShowSmartWifiPrompt is true, a failure is recorded and the
                // state stays VISIBLE.
                engine.setLockedViewPackage(engine.getLockedPackage());
                closeViews();
                if (AppLockUtils.shouldShowSmartWifiPrompt(appContext)) {
                    AppLockPreferences.getInstance().recordSmartUnlockFailure();
                } else {
                    engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                    BDUtils.logDebugDebug(logTag, "Unlock on VISIBLE, moving to NOT_SHOWN");
                }
                break;
            case HIDE_SCREEN:
                closeViews();
                engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                BDUtils.logDebugDebug(logTag, "Hide screen req, Moving from VISIBLE to NOT_SHOWN");
                break;
        }
    }

    @Override
    public void onLeave() {
        onReset();
        HybridController.getInstance().reset();
    }

    @Override
    public void onUpdate(LockEvent event) {
        switch (event.type) {
            // The state stays NOT_SHOWN here; VIEW_ATTACHED later moves it to VISIBLE. For a new
            // locked app, onLockScreenDismissed first retires the previously unlocked package,
            // while REDRAW_SCREEN keeps it.
            case LOCKED_PACKAGE_FOREGROUND:
            case REDRAW_SCREEN:
                boolean canShow = engine.canShowLockScreen(event);
                AppLockUtils.setDialogShowing(canShow, "ProcHybrid");
                if (canShow) {
                    if (event.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND) {
                        BDUtils.logDebugDebug(logTag, "Locked package foreground, drawing lockscreen...");
                        engine.onLockScreenDismissed();
                    }
                    engine.setProtectedPackage(event.packageName);
                    lockView.reset();
                    overlay.register(appContext);
                    lockShown = true;
                }
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                if (!engine.isOwnPackage()) {
                    engine.onLockScreenDismissed();
                    // Example: a locked app registers the overlay, then a non-locked app comes
                    // forward before VIEW_ATTACHED. hideAfterAttach is set, and the attach event
                    // closes the overlay instead of going VISIBLE.
                    if (lockShown) {
                        BDUtils.logDebugDebug(logTag, "NOT_LOCKED_PACKAGE_FOREGROUND before attaching view...");
                        hideAfterAttach = true;
                    }
                }
                break;
            case VIEW_ATTACHED:
                if (!hideAfterAttach) {
                    engine.setState(AppLockEngine.EngineState.VISIBLE);
                    BDUtils.logDebugDebug(logTag, "View attached, Moving from NOT_SHOWN to VISIBLE");
                } else {
                    closeViews();
                    engine.onLockScreenDismissed();
                    hideAfterAttach = false;
                }
                lockShown = false;
                break;
        }
    }

    /**
     * Leaves SMART_UNLOCK on any locked-app event, reposting it when the app differs from the
     * protected one so that onUpdate can lock it. A non-locked app other than this one also
     * returns to NOT_SHOWN.
     */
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
                    BDUtils.logDebugDebug(logTag, "Foreground app is not locked, not applock, moving to NOT_SHOWN");
                    engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
                    engine.onLockScreenDismissed();
                }
                break;
        }
    }

    @Override
    public void onReset() {
        overlay.unregister(appContext);
        engine.cancelPendingEvents();
        engine.setState(AppLockEngine.EngineState.NOT_SHOWN);
    }

    /**
     * Matches code 1 in selectHandler, which keeps this listener for as long as that code is
     * chosen.
     */
    @Override
    public int type() {
        return 1;
    }

}
