/*
 * Posts an LMB_GLOBAL_SCREEN_TOGGLE event with state 1 when the screen becomes on and unlocked and
 * 0 when it turns off. The shared ScreenMonitor drives it: onGranted adds this singleton as a
 * listener and onRevoked removes it.
 */
package app.defaults;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import app.screen.ScreenState;
import app.screen.ScreenStateListener;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.screen.ScreenMonitor;

import java.util.Collections;
import java.util.HashSet;

public class ScreenToggleMonitor extends BaseMonitor implements ScreenStateListener {

    private static ScreenToggleMonitor instance = null;

    private ScreenToggleMonitor() {
        super(new HashSet<>(Collections.singletonList(EventType.LMB_GLOBAL_SCREEN_TOGGLE)));
    }

    public static synchronized ScreenToggleMonitor getInstance() {
        if (instance == null) {
            instance = new ScreenToggleMonitor();
        }

        return instance;
    }

    @Override
    public synchronized void onGranted(AppContext context) {
        ScreenMonitor.getInstance(context).addListener(this);
    }

    @Override
    public void onRevoked(AppContext context) {
        ScreenMonitor.getInstance(context).removeListener(this);
    }

    @Override
    public void onScreenStateChanged(ScreenState newState) {
        // Any other screen state posts nothing; only these two values map to events.
        if (newState == ScreenState.SCREEN_STATE_ON_AND_UNLOCKED) {
            postEvent(new Event2(EventType.LMB_GLOBAL_SCREEN_TOGGLE).put(EventField.INTEGER_STATE, 1));
        } else if (newState == ScreenState.SCREEN_STATE_OFF) {
            postEvent(new Event2(EventType.LMB_GLOBAL_SCREEN_TOGGLE).put(EventField.INTEGER_STATE, 0));
        }
    }

}
