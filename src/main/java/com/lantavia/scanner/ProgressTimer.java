package com.lantavia.scanner;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class implements a timer that schedules progress updates for the entire scanning process.
 */
public class ProgressTimer extends Timer {

    private Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private int maxProgress;
    private int currentProgress;
    private long interval;

    /**
     * ProgressTimer constructor
     * @param maxProgress the progress value at which the timer is stopped
     * @param duration the estimated duration of the scanning process in milliseconds;
     *                 the progress updates are spread evenly over it
     * @param callback callback used to inform the status of the scanning process
     */
    public ProgressTimer(int maxProgress, long duration, Callback callback) {
        super();
        this.maxProgress = maxProgress;
        // This holds the whole duration. The period between ticks is derived from it in start().
        this.interval = duration;
        this.callback = callback;
    }

    public int getProgress() {
        return currentProgress;
    }

    /**
     * start() method starts the scheduler
     */
    public void start() {
        // Reset on every start. A Timer that has been cancelled cannot be scheduled again, so
        // calling start after the timer stops throws.
        currentProgress = 1;
        // The first tick fires at once. The period is interval / maxProgress with integer
        // division, e.g. 10000 ms / 100 = 100 ms. A result of 0 makes schedule throw, and a
        // maxProgress of 0 throws on the division.
        schedule(new TimerTask() {
            @Override
            public void run() {
                    // Each tick is posted to the main thread, so the callback and the counter
                    // update run there, one after another.
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null) {
                                callback.onProgressUpdate(currentProgress);
                                currentProgress++;
                                // Stops after reporting maxProgress - 1, e.g. values 1 to 99 for a
                                // maxProgress of 100.
                                if (currentProgress == maxProgress) {
                                    ProgressTimer.this.cancel();
                                }
                            } else {
                                // With no callback the timer stops on its first tick.
                                ProgressTimer.this.cancel();
                            }
                        }
                    });
            }
        }, 0, interval / maxProgress);
    }

    public interface Callback {
        /**
         * Callback interface that transmits the progress status so far
         * The update is done asynchronously in the UI Thread
         * @param progressValue the progress value so far, a value between 1 and maxProgress - 1
         *                      where maxProgress is specified in the constructor
         */
        void onProgressUpdate(int progressValue);
    }
}
