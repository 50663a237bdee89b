/*
 * Shows a lock screen in two stages. A plain window is attached first; a MOVE_TO_FOCUS_VIEW event
 * delayed 500 ms attaches the focus window; a HIDE_NO_FOCUS_VIEW event 300 ms after that detaches
 * the plain window. Both windows wrap the same PinLockView. The current package, the view state
 * and the delayed events live in the LockStateHolder, which the three event handlers read and
 * update. Only bind sets the view state to VISIBLE.
 */
package applock.engine;

import android.content.Context;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.AppLockHelper;
import com.lantavia.applock.sdk.AppLockSettings;
import com.lantavia.applock.sdk.ui.LockScreenWindow;
import com.lantavia.applock.sdk.ui.PinLockView;

import app.media.player.ContextAware;
import app.media.player.PlayerSession;

class FocusLockEngine implements PlayerSession {
    private static final String TAG = "al-engine-" + FocusLockEngine.class.getSimpleName();
    private LockStateHolder state;
    private final PinLockView lockView;
    private ContextAware plainView;
    private ContextAware focusView;
    private Context appContext;

    FocusLockEngine(Context context, LockStateHolder stateHolder) {
        this.appContext = context.getApplicationContext();
        this.state = stateHolder;
        state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
        lockView = new PinLockView(context, stateHolder);
        plainView = new LockScreenWindow(false, false, false, lockView);
        focusView = new LockScreenWindow(true, false, true, lockView);
    }

    @Override
    public void bind(LockEvent e) {
        switch (e.type) {
            // Only queued events are cleared here; the view state stays as it is.
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                state.cancelPendingEvents();
                break;
            case REDRAW_SCREEN:
            case LOCKED_PACKAGE_FOREGROUND:
                // A redraw and a locked-package arrival share this path. Only the arrival clears
                // queued events, so a redraw keeps any delayed steps that are already pending.
                if (state.shouldShowLockScreen(e)) {
                    if (e.type == LockEvent.EventType.LOCKED_PACKAGE_FOREGROUND) {
                        state.cancelPendingEvents();
                    }
                    state.setCurrentPackage(e.packageName);
                    lockView.reset();
                    plainView.attach(appContext);
                    // Starts the staged hand-off. With 500 ms here and 300 ms in the
                    // MOVE_TO_FOCUS_VIEW branch, the plain window is detached about 800 ms after
                    // this point.
                    state.sendEventDelayed(LockEvent.EventType.MOVE_TO_FOCUS_VIEW, null, 500L);
                    state.setViewState(LockStateHolder.ViewState.VISIBLE);
                    BDUtils.logDebug(TAG, "Locked package on fground, moving from NOT_SHOWN to VISIBLE" );
                }
                break;
        }

    }

    @Override
    public void unbind(LockEvent e) {
        switch (e.type) {
            // Both windows are torn down and the view state becomes NOT_SHOWN before the same
            // event is sent again, so the new handling starts from a hidden screen.
            case LOCKED_PACKAGE_FOREGROUND:
                hideAll();
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                state.sendEvent(e.type, e.packageName);
                BDUtils.logDebug(TAG, "Locked package foreground,goind to NOT_SHOWN and resending event" );
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                hideAll();
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                BDUtils.logDebug(TAG, "Not locked package foreground, going to NOT_SHOWN" );
                break;
            // The package is marked unlocked before the windows go. While the night window is
            // active, the unlock is recorded through AppLockSettings and the view state is left
            // unchanged.
            case SUCCESSFUL_UNLOCK:
                state.markUnlocked(state.getCurrentPackage());
                hideAll();
                AppLockHelper.markUuslToastShown();
                if (AppLockHelper.isNightWindowActive(appContext)) {
                    AppLockSettings.requireInstance().recordWifiUnlock();
                    break;
                }
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                BDUtils.logDebug(TAG, "Succesfull unlock, going to NOT_SHOWN" );
                break;
            case HIDE_SCREEN:
                hideAll();
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                BDUtils.logDebug(TAG, "Hide screen request, going to NOT_SHOWN" );
                break;
            // With the protected app still in front, both windows are detached and the two-stage
            // attach runs again. The view state and the current package are left as they are.
            case CONFIG_CHANGED:
                if (state.isProtectedAppForeground()) {
                    hideAll();
                    plainView.attach(appContext);
                    state.sendEventDelayed(LockEvent.EventType.MOVE_TO_FOCUS_VIEW, null, 500L);
                    BDUtils.logDebug(TAG, "Redrawing screen" );
                }
                break;

            case MOVE_TO_FOCUS_VIEW:
                focusView.attach(appContext);
                state.sendEventDelayed(LockEvent.EventType.HIDE_NO_FOCUS_VIEW, null, 300L);
                BDUtils.logDebug(TAG, "Displaying focus view" );
                break;

            case HIDE_NO_FOCUS_VIEW:
                plainView.detach(appContext);
                BDUtils.logDebug(TAG, "Hiding no focus view" );
                break;
        }
    }

    @Override
    public void addListener(LockEvent e) {
        switch (e.type) {
            case LOCKED_PACKAGE_FOREGROUND:
                state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                // The state drops to NOT_SHOWN in every case. The event is forwarded again only
                // when the protected app is not in front, and older delayed events are cleared
                // before it is sent.
                if (!state.isProtectedAppForeground()) {
                    state.cancelPendingEvents();
                    state.sendEvent(e.type, e.packageName);
                    BDUtils.logDebug(TAG, "Foreground app is not current protected, forwarding event" );
                }
                BDUtils.logDebug(TAG, "Locked app in foreground, moving to NOT_SHOWN" );
                break;
            case NOT_LOCKED_PACKAGE_FOREGROUND:
                // Ignored while isAppLockForeground holds; otherwise queued events are cancelled
                // and the state drops to NOT_SHOWN.
                if (!state.isAppLockForeground()) {
                    state.cancelPendingEvents();
                    BDUtils.logDebug(TAG, "Foreground app is not locked, not applock, moving to NOT_SHOWN" );
                    state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
                }
                break;
        }
    }

    @Override
    public void destroy() {
        // Teardown is the same as reset; unlike LockScreenEngine.destroy, nothing else is
        // released.
        reset();
    }

    @Override
    public void reset() {
        plainView.detach(appContext);
        focusView.detach(appContext);
        state.onLockScreenHidden();
        state.setViewState(LockStateHolder.ViewState.NOT_SHOWN);
        BDUtils.logDebug(TAG, "Resetting state, NOT_SHOWN" );
    }

    @Override
    public int getState() {
        return 2;
    }

    /**
     * Shared teardown for the hiding branches. Unlike reset, it leaves the view state to the
     * caller, which sets it, or leaves it unchanged in the night-window unlock case.
     */
    private void hideAll() {
        plainView.detach(appContext);
        focusView.detach(appContext);
        state.onLockScreenHidden();
    }
}
