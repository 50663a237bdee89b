/*
 * Process-wide counter of sessions and interactions, stored in PinLockoutSettings and mirrored
 * into two EventLiveData streams. Companion.init creates the singleton. The constructor starts
 * both streams at 0, then a background executor loads the stored counts, seeding them from log
 * counts when either is unset. Each increment writes to settings first and then publishes the new
 * value. Interactions count only after more than five minutes since the previous call.
 * hasReachedThreshold compares the sum of the stored counts with 10, and isReady also requires the
 * counter to be enabled.
 */
package settings;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import com.lantavia.security.PinLockoutSettings;

import java.util.concurrent.TimeUnit;

import app.callbacktask.SingleThreadExecutor;
import livedata.EventLiveData;
import app.logquery.LogQueryBuilder;
import kotlin.Pair;
import app.usagestats.UsageStatsViewModel;

public final class ThrottledCounter implements InteractionCounter {

    /**
     * Singleton slot: null until Companion.init runs, and null again after clearInstance.
     */
    private static InteractionCounter instance;
    public static final Companion Companion = new Companion();
    private final PinLockoutSettings settings;
    private final EventLiveData<Integer> interactionCount;
    private final EventLiveData<Integer> sessionCount;
    /**
     * elapsedRealtime of the last incrementInteractionCount call, whether or not that call
     * counted; starts at 0.
     */
    private long lastEventTime;

    private ThrottledCounter(Context applicationContext, final PinLockoutSettings settings) {
        this.settings = settings;

        EventLiveData<Integer> interactions = new EventLiveData<>();
        // Starting at 0 means observers see a number rather than null before the background load
        // posts the real counts.
        interactions.setValue(0);
        this.interactionCount = interactions;
        EventLiveData<Integer> sessions = new EventLiveData<>();
        sessions.setValue(0);
        this.sessionCount = sessions;

        SingleThreadExecutor executor = new SingleThreadExecutor();
        // The load runs on a separate executor thread, so the constructor returns before the
        // stored counts are known.
        executor.submit(() -> {
            initCounts(this, applicationContext);
        });
    }


    // Loads the stored counts, falling back to the log-based counts when none were recorded yet.
    private static final void initCounts(ThrottledCounter counter, Context applicationContext) {
        int recordedInteractions = counter.settings.getInteractionCount();
        int recordedSessions = counter.settings.getSessionCount();
        // A stored value of -1 means unset; if either count is unset, both are overwritten from
        // the log counts, replacing the other count even if it was stored.
        if (recordedInteractions == -1 || recordedSessions == -1) {
            Pair<Integer, Integer> logCounts = LogQueryBuilder.getLogCounts(applicationContext);
            recordedInteractions = logCounts.getFirst();
            recordedSessions = logCounts.getSecond();
            counter.settings.setInteractionCount(recordedInteractions);
            counter.settings.setSessionCount(recordedSessions);
        }
        // postValue is used because this runs on the executor thread, not the main thread.
        counter.interactionCount.postValue(recordedInteractions);
        counter.sessionCount.postValue(recordedSessions);
    }


    @Override
    public void incrementSessionCount() {
        PinLockoutSettings counterSettings = this.settings;
        // The new count is read from settings and written back there before observers are told.
        int sessionCount = counterSettings.getSessionCount();
        sessionCount++;
        counterSettings.setSessionCount(sessionCount);
        // setValue is used only on the main thread; from any other thread the value goes through
        // postValue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.sessionCount.setValue(sessionCount);
        } else {
            this.sessionCount.postValue(sessionCount);
        }

    }

    @Override
    public void incrementInteractionCount() {
        long current = SystemClock.elapsedRealtime();
        // Trace: calls at 0 and 3 minutes count only the first, and a call at 7 minutes is also
        // ignored because only 4 minutes passed since the 3-minute call. Because lastEventTime
        // starts at 0, a first call within five minutes of device boot is ignored too.
        if (current - this.lastEventTime > Companion.getThrottleMillis(Companion)) {
            PinLockoutSettings counterSettings = this.settings;
            int interactionCount = counterSettings.getInteractionCount();
            ++interactionCount;
            counterSettings.setInteractionCount(interactionCount);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.interactionCount.setValue(interactionCount);
            } else {
                this.interactionCount.postValue(interactionCount);
            }
        }

        // Updated even when the call is throttled, so steady calls keep postponing the next
        // counted interaction.
        this.lastEventTime = current;
    }

    @Override
    public boolean hasReachedThreshold() {
        // Reads the stored counts, not the LiveData; for example, 7 interactions plus 3 sessions
        // gives 10 and reaches the threshold.
        return settings.getInteractionCount() + settings.getSessionCount() >= 10;
    }

    @Override
    public void setShowFlag(boolean show) {
        settings.setCounterShowFlag(show);
    }


    @Override
    public boolean isReady() {
        // Needs both the enabled flag and the threshold; failing either one gives false.
        return settings.isCounterEnabled() && hasReachedThreshold();
    }

    @Override
    public LiveData<Integer> getSessionCount() {
        return this.sessionCount;
    }

    @Override
    public LiveData<Integer> getInteractionCount() {
        return this.interactionCount;
    }


    // special for singleton:

    public static final InteractionCounter peekInstance() {
        // Never creates an instance; returns null before init.
        return instance;
    }

    public static final void setInstance(InteractionCounter counter) {
        instance = counter;
    }

    public static final InteractionCounter getInstance() {
        // Goes through Companion to the same field as peekInstance, so it also returns null until
        // init has run.
        return Companion.currentInstance();
    }


    public static final class Companion {
        private final long throttleMillis() {
            // Five minutes, or 300,000 ms, is the gap that incrementInteractionCount must exceed.
            return TimeUnit.MINUTES.toMillis(5L);
        }

        public static final long getThrottleMillis(Companion instance) {
            return instance.throttleMillis();
        }

        public final void clearInstance() {
            ThrottledCounter.setInstance(null);
            // Also clears the usage-stats factory holder, so both instances are reset together.
            UsageStatsViewModel.UsageStatsViewModelFactory.holder.clearInstance();
        }

        public final InteractionCounter currentInstance() {
            return ThrottledCounter.peekInstance();
        }

        public final void init(Context applicationContext, PinLockoutSettings settings) {
            // Each call replaces any existing instance and starts a new background load of the
            // counts.
            ThrottledCounter.setInstance(new ThrottledCounter(applicationContext, settings));
        }

        private Companion() {
        }
    }
}
