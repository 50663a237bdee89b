/*
 * Reports changes of the device wall clock as LMB_GLOBAL_TIME_CHANGED events and keeps a corrected
 * time next to the system clock. On grant it reads a reference time, stores its offset from the
 * system clock, and registers a receiver for clock-change and minute-tick broadcasts on its own
 * handler thread. Every broadcast moves the corrected time forward with the system clock. A clock
 * change also posts the event and recomputes the offset. Revoking unregisters the receiver, quits
 * the thread and drops the cached content resolver.
 */
package app.defaults;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;

import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import startup.AppInitializer;
import app.evrovio.Logger;

import java.util.Collections;
import java.util.HashSet;

public class TimeSensor extends BaseMonitor {

    private ContentResolver resolver;

    /**
     * Corrected time minus system time, recomputed only on grant and on clock-change broadcasts.
     */
    private long timeOffset;
    /**
     * Corrected wall time, refreshed on every received broadcast as offset plus the system time.
     */
    private long adjustedTime;
    /**
     * System time at the previous broadcast, 0 until the first one arrives; it becomes the
     * "before" value of the next change event.
     */
    private long lastTime;
    private TimeReceiver receiver;
    private Looper looper;
    private final ErrorReporter errors = ErrorReporter.getInstance();
    private final Logger logger = Logger.getInstance();
    private final String logTag = logger.getTag(this);

    private TimeSensor() {
        super(new HashSet<>(
                Collections.singletonList(
                        EventType.LMB_GLOBAL_TIME_CHANGED
                )
        ));

        start();
    }

    private static TimeSensor instance;

    /**
     * Read current time
     *
     * @return first - time, second - network sync
     */
    private Pair<Long, Boolean> readTime(
            final AppContext context
    ) {
        // With automatic time on, the system clock is taken as network-synced and returned with
        // true.
        if (isAutoTimeEnabled(context)) {
            return new Pair<>(System.currentTimeMillis(), true);
        }

        // readNetworkTime always throws UnsupportedOperationException, so when automatic time is
        // off this path returns the system clock with false.
        try {
            return new Pair<>(readNetworkTime(), true);
        } catch (final Exception ignored) {
            return new Pair<>(System.currentTimeMillis(), false);
        }
    }

    public synchronized static TimeSensor getInstance() {
        if (instance == null) {
            instance = new TimeSensor();
        }

        return instance;
    }

    private long readNetworkTime() {
        throw new UnsupportedOperationException();
    }

    /**
     * The resolver is created lazily, because a broadcast can call this after onRevoked has
     * cleared it. A missing setting counts as off.
     */
    private boolean isAutoTimeEnabled(
            final AppContext context
    ) {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        return Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, 0) == 1;
    }

    @Override
    public synchronized void onGranted(
            final AppContext context
    ) {
        resolver = context.getContentResolver();

        final Pair<Long, Boolean> time = readTime(context);

        adjustedTime = time.first;
        // readTime returns the system clock in every path, so here the offset is only the gap
        // between two clock reads, close to zero.
        timeOffset = adjustedTime - System.currentTimeMillis();

        final IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_TICK);

        receiver = new TimeReceiver();

        // A dedicated looper keeps the broadcast handling off the main thread; onRevoked quits it.
        final HandlerThread handlerThread = new HandlerThread("LAMBADA_TIME_SENSOR_HANDLER_THREAD");
        handlerThread.start();
        looper = handlerThread.getLooper();
        final Handler handler = new Handler(looper);
        context.registerAppReceiverWithPermission(
                receiver, timeFilter, null, handler
        );
    }

    @Override
    public void onRevoked(
            final AppContext context
    ) {
        try {
            context.unregisterReceiver(receiver);
        } catch (final Exception fail) {
            logger.debug(logTag, "Failed unregistering timeReceiver: " + fail.getMessage());
            errors.report(fail);
        }
        receiver = null;
        if (looper != null) {
            looper.quit();
        }
        looper = null;
        resolver = null;
    }

    private class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
                final Context context,
                final Intent intent
        ) {
            AppInitializer.init(context);

            final AppContext appContext = AppContext.requireInstance();
            final String action = intent.getAction();
            // Clock-change and tick broadcasts both go through the offset update below; only a
            // change posts an event.
            final long newTime = System.currentTimeMillis();
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                // The before value is lastTime, the system time seen at the previous broadcast.
                // With minute ticks this is usually at most about a minute before the change, or 0
                // if no broadcast has been seen yet.
                postEvent(
                        new Event2(EventType.LMB_GLOBAL_TIME_CHANGED)
                                .put(EventField.LONG_TIME_BEFORE, lastTime)
                                .put(EventField.LONG_TIME_AFTER, newTime)
                                .put(EventField.BOOLEAN_TIME_AUTO, isAutoTimeEnabled(appContext))
                );
                final Pair<Long, Boolean> network = readTime(appContext);
                // The corrected time is replaced only when the reading is marked synced; otherwise
                // it keeps its value from before the jump.
                if (network.second) {
                    adjustedTime = network.first;
                }
                // Worked example with automatic time off: if the corrected time is 1,000,000 and
                // the clock jumps to 5,000,000, the offset becomes -4,000,000, and a tick at
                // 5,060,000 gives a corrected time of 1,060,000. The manual jump is therefore not
                // applied to the corrected time.
                timeOffset = adjustedTime - newTime;
            }
            // Runs for ticks as well, so the corrected time follows the system clock with the last
            // offset applied.
            adjustedTime = timeOffset + newTime;
            lastTime = newTime;
        }
    }
}
