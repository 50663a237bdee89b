/*
 * Shows a lock screen through the shared HybridController instance; the showing is confirmed only
 * when a VIEW_ATTACHED event arrives. The redrawn and pendingReshow flags cover the gap between
 * attach and that event. If a non-locked app comes to the front during the gap, the view is
 * dismissed when the attach completes instead of becoming visible. The current package, the view
 * state and the delayed events live in the LockStateHolder, which bind, unbind and addListener
 * read and update.
 */
package applock.engine;

import android.content.Context;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.AppLockHelper;
import com.lantavia.applock.sdk.AppLockSettings;
import com.lantavia.applock.sdk.ui.HybridController;
import com.lantavia.applock.sdk.ui.PinLockView;

import app.media.player.ContextAware;
import app.media.player.PlayerSession;

public class LockScreenEngine implements PlayerSession {
    private static final String TAG = "al-engine-" + LockScreenEngine.class.getSimpleName();
    private LockStateHolder state;
    private PinLockView lockView;
    private ContextAware screenController;
    private Context appContext;
    // lock screen was drawn, its view is not attached yet
    private boolean redrawn;
    // a not locked app came to foreground before the view got attached
    private boolean pendingReshow;

    LockScreenEngine(Context context, LockStateHolder s) {
        this.appContext = context.getApplicationContext();
        this.state = s;
        state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
        redrawn = false;
        pendingReshow = false;
        // The state holder is handed to HybridController before its instance is taken, and the PIN
        // view is installed as that instance's screen. destroy later releases the instance.
        HybridController.setStateHolder(state);
        screenController = HybridController.getInstance();
        lockView = new PinLockView(context, state);
        HybridController.getInstance().setScreen(lockView);
    }

    @Override
    public void bind(LockEvent e) {
        switch (e.type) {
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                // Ignored while isAppLockForeground holds. Otherwise queued events are cleared,
                // and if a draw is still waiting for VIEW_ATTACHED, the flag makes that attach end
                // in a dismissal.
                if (!state.isAppLockForeground()) {
                    state.cancelPendingEvents();
                    if (redrawn) {
                        BDUtils.logDebug(TAG, "NOT_LOCKED_PACKAGE_FOREGROUND before attaching view..." );
                        pendingReshow = true;
                    }
                }
                break;
            case VIEW_ATTACHED:
                // In the normal case the attach completes and the state turns VISIBLE. With
                // pendingReshow set, the new view is dismissed and the flag cleared without
                // setting VISIBLE. In both cases redrawn is cleared, so a later non-locked arrival
                // is not flagged.
                if (!pendingReshow) {
                    state.setViewState(LockStateHolder.ViewState.VISIBLE);
                    BDUtils.logDebug(TAG, "View attached, Moving from NOT_SHOWN to VISIBLE" );
                } else {
                    dismissView();
                    state.cancelPendingEvents();
                    pendingReshow = false;
                }
                redrawn = false;
                break;
            case REDRAW_SCREEN:
            case LOCKED_PACKAGE_FOREGROUND:
                // Only a locked-package arrival clears queued events; a redraw keeps them. VISIBLE
                // is set later, when VIEW_ATTACHED arrives, not here.
                if (state.shouldShowLockScreen(e)) {
                    if (e.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND) {
                        BDUtils.logDebug(TAG, "Locked package foreground, drawing lockscreen..." );
                        state.cancelPendingEvents();
                    }
                    state.setCurrentPackage(e.packageName);
                    lockView.reset();
                    screenController.attach(appContext);
                    redrawn = true;
                }
                break;
        }
    }

    @Override
    public void unbind(LockEvent e) {
        switch (e.type) {
            case LOCKED_PACKAGE_FOREGROUND:
                // Unlike the focus engine, this branch does nothing while the protected app is
                // still in front. Otherwise the view is dismissed and the event is re-sent with
                // the state at NOT_SHOWN.
                if (!state.isProtectedAppForeground()) {
                    dismissView();
                    state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                    state.sendEvent(e.type, e.packageName);
                    BDUtils.logDebug(TAG, "Locked package foreground, Moving from VISIBLE to NOT_SHOWN and resending event" );
                }
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                if (!state.isAppLockForeground()) {
                    dismissView();
                    state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                    BDUtils.logDebug(TAG, "Not locked package foreground, Moving from VISIBLE to NOT_SHOWN" );
                }
                break;
            case HIDE_SCREEN:
                dismissView();
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                BDUtils.logDebug(TAG, "Hide screen req, Moving from VISIBLE to NOT_SHOWN" );
                break;
            // The package is marked unlocked before dismissal. With the night window active, the
            // unlock is recorded through AppLockSettings and the view state is left unchanged.
            case SUCCESSFUL_UNLOCK:
                state.markUnlocked(state.getCurrentPackage());
                dismissView();
                AppLockHelper.markUuslToastShown();
                if (AppLockHelper.isNightWindowActive(appContext)) {
                    AppLockSettings.requireInstance().recordWifiUnlock();
                    break;
                }
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                BDUtils.logDebug(TAG, "Unlock on VISIBLE, moving to NOT_SHOWN" );
                break;
        }
    }

    @Override
    public void addListener(LockEvent e) {
        switch (e.type) {
            case LOCKED_PACKAGE_FOREGROUND:
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                // The state drops to NOT_SHOWN in every case. The event is forwarded again only
                // when the protected app is not in front, after older delayed events are cleared.
                if (!state.isProtectedAppForeground()) {
                    state.cancelPendingEvents();
                    state.sendEvent(e.type, e.packageName);
                    BDUtils.logDebug(TAG, "Foreground app is not current protected, forwarding event" );
                }
                BDUtils.logDebug(TAG, "Locked app in foreground, moving to NOT_SHOWN" );
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                if (!state.isAppLockForeground()) {
                    BDUtils.logDebug(TAG, "Foreground app is not locked, not applock, moving to NOT_SHOWN" );
                    state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                    state.cancelPendingEvents();
                }
                break;
        }
    }

    @Override
    public void reset() {
        screenController.detach(appContext);
        state.onLockScreenHidden();
        state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public void destroy() {
        reset();
        HybridController.getInstance().release();
    }

    /**
     * Detaches the view and notifies the state holder, but leaves the view state to the caller.
     * This matters for VIEW_ATTACHED and for the night-window unlock, where the state is not reset
     * to NOT_SHOWN.
     */
    private void dismissView() {
        screenController.detach(appContext);
        state.onLockScreenHidden();
    }
}
