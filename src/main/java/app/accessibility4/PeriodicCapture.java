package app.accessibility4;

import accessibility.AccessibilityMonitor;
import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility5.AccessibilityEventSnapshot;
import app.device.AppStateManager;
import app.screen.ScreenState;
import app.screen.ScreenStateListener;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.screen.ScreenMonitor;
import reporting.ErrorReporter;
import app.evrovio.Logger;

import java.util.Objects;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Captures the active window root on the main looper every intervalMs. It stops on screen off,
 * after maxRuns runs, or once idle time reaches maxIdle.
 */
public class PeriodicCapture implements Runnable, ScreenStateListener {
    private final ReentrantLock stateLock = new ReentrantLock();
    private final ReentrantLock runLock = new ReentrantLock();
    /**
     * Seeded random values serve as snapshot ids; they are not guaranteed to be unique.
     */
    private final Random random = new Random(SystemClock.elapsedRealtime());
    private final Handler handler;

    private final Listener listener;
    private final long intervalMs;
    private final int maxRuns;
    private final long maxIdle;
    private AccessibilityService service;
    private boolean scheduled;
    private int runCount;

    private final Logger logger = Logger.getInstance();
    private final String tag = logger.getTag(PeriodicCapture.class);
    private final ErrorReporter errorReporter = ErrorReporter.getInstance();

    interface Listener {
        void onEvent(AccessibilityEventSnapshot snapshot);
    }

    /**
     * A maxRuns of 0 means no run limit. The instance registers with ScreenMonitor here and is
     * never removed.
     */
    PeriodicCapture(Listener listener, long intervalMs, long maxIdle, int maxRuns) {
        Objects.requireNonNull(listener);

        this.listener = listener;
        this.intervalMs = intervalMs;
        this.maxIdle = maxIdle;
        this.maxRuns = maxRuns;
        this.scheduled = false;
        this.runCount = 0;
        this.handler = new Handler(Looper.getMainLooper());

        ScreenMonitor.getInstance(AppContext.requireInstance()).addListener(this);
    }

    private void captureRootEvent() {
        if (service == null) {
            errorReporter.report(new NullPointerException());
            return;
        }

        AccessibilityNodeInfo node = service.getRootInActiveWindow();
        if (node == null) {
            return;
        }

        CharSequence packageName = node.getPackageName();
        CharSequence className = node.getClassName();

        // The (String) casts below throw ClassCastException for other CharSequence types; run()
        // reports it.
        if (packageName == null || className == null) {
            return;
        }

        long clock = System.currentTimeMillis();
        long uptime = SystemClock.elapsedRealtime();

        AccessibilityEventSnapshot snapshot;
        // No source event, a random id, not forced, and isApp set to true.
        snapshot = new AccessibilityEventSnapshot(
            random.nextInt(), null, node, (String) packageName, (String) className,
            0, clock, uptime, service, false, true
        );

        listener.onEvent(snapshot);
    }

    private void reset() {
        scheduled = false;
        runCount = 0;
    }

    /**
     * With maxIdle 5000, as EventProcessor passes, capturing continues only while idle time stays
     * under 5000 ms.
     */
    private boolean hasIdleCapacity() {
        AccessibilityMonitor monitor = AccessibilityMonitor.getInstance();
        return monitor.getIdleTime() < maxIdle;
    }

    /**
     * The lock is reentrant, so this works when called from startIfIdle or run while they hold
     * stateLock. A null service is reported and leaves scheduled unchanged.
     */
    private void schedule(AccessibilityService service, long milliseconds) {
        stateLock.lock();

        try {
            Objects.requireNonNull(service);
            this.service = service;
            handler.postDelayed(this, milliseconds);
            scheduled = true;
        } catch (Exception ex) {
            errorReporter.report(ex);
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public void onScreenStateChanged(ScreenState state) {
        if (state == ScreenState.SCREEN_STATE_OFF) {
            cancel();
        }
    }

    /**
     * Does nothing under memory pressure or when a run is already scheduled.
     */
    void startIfIdle(AccessibilityService service, long milliseconds) {
        AppStateManager mgr = AppStateManager.getInstance();
        if (mgr.checkMemoryPressure()) {
            return;
        }

        stateLock.lock();

        try {
            if (scheduled) {
                return;
            }

            schedule(service, milliseconds);
        } finally {
            stateLock.unlock();
        }
    }

    void cancel() {
        stateLock.lock();

        try {
            handler.removeCallbacks(this);
            reset();
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public void run() {
        // tryLock drops an overlapping run instead of queueing it.
        if (!runLock.tryLock()) {
            // Another run is in progress.
            return;
        }

        try {
            captureRootEvent();
        } catch (Exception e) {
            errorReporter.report(e);
        }

        stateLock.lock();

        try {
            runCount++;

            // EventProcessor passes 0 here, so only idle time or screen off ends its captures.
            if (maxRuns != 0 && runCount >= maxRuns) {
                reset();
                return;
            }

            if (!hasIdleCapacity()) {
                reset();
                return;
            }

            // Reschedules with the last service given to schedule.
            schedule(service, intervalMs);
        } catch (Exception e) {
            errorReporter.report(e);
        } finally {
            stateLock.unlock();
            runLock.unlock();
        }
    }
}
