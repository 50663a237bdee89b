package com.lantavia.lambada.shared.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.concurrent.CopyOnWriteArrayList;

import app.screen.ScreenState;
import app.screen.ScreenStateListener;

/**
 * Follows the screen: off (screen-off broadcast) and on and unlocked (user-present broadcast).
 * Tells its listeners each change and keeps when the screen last went off and was last unlocked.
 */
public class ScreenMonitor {

    private static ScreenMonitor instance;

    private final AppContext context;
    private final CopyOnWriteArrayList<ScreenStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Long lastUnlock;
    private volatile Long lastScreenOff;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            ScreenState state;
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                lastScreenOff = SystemClock.elapsedRealtime();
                state = ScreenState.SCREEN_STATE_OFF;
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                lastUnlock = SystemClock.elapsedRealtime();
                state = ScreenState.SCREEN_STATE_ON_AND_UNLOCKED;
            } else {
                return;
            }
            for (ScreenStateListener listener : listeners) {
                listener.onScreenStateChanged(state);
            }
        }
    };

    private ScreenMonitor(AppContext context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerAppReceiverWithPermission(receiver, filter, null, null);
    }

    /** One monitor per AppContext: a new AppContext (a new application) gets a new monitor. */
    public static synchronized ScreenMonitor getInstance(AppContext context) {
        if (instance == null || instance.context != context) {
            instance = new ScreenMonitor(context);
        }
        return instance;
    }

    public void addListener(ScreenStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ScreenStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** Milliseconds since the last unlock, or null when none was seen. */
    public Long getTimeSinceUnlock() {
        Long t = lastUnlock;
        return t == null ? null : SystemClock.elapsedRealtime() - t;
    }

    /** Milliseconds since the screen last went off, or null when that was not seen. */
    public Long getTimeSinceScreenOff() {
        Long t = lastScreenOff;
        return t == null ? null : SystemClock.elapsedRealtime() - t;
    }
}
