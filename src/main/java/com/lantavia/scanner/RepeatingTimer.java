/*
 * Timer that splits a total period into equal ticks and delivers each tick on the handler's
 * thread. Each run posts a call to onTick with the current count, increments it, and cancels the
 * timer once the count reaches totalTicks.
 */
package com.lantavia.scanner;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatingTimer extends Timer {
    private TickListener callback;

    /**
     * new Handler() binds to the looper of the thread that builds this timer, so onTick runs and
     * tick changes on that thread.
     */
    private Handler handler = new Handler();
    private long jniPeriod;
    private int tick;
    private int totalTicks;

    public interface TickListener {
        void onTick(int i);
    }

    public RepeatingTimer(int totalTicks, long jniPeriod, TickListener listener) {
        this.totalTicks = totalTicks;
        this.jniPeriod = jniPeriod;
        this.callback = listener;
    }

    public void start() {
        // The count restarts at 1. A Timer that has been cancelled cannot schedule again, so a
        // later start after the last tick throws IllegalStateException.
        this.tick = 1;
        // The period is jniPeriod / totalTicks, starting at once. With totalTicks 10 and jniPeriod
        // 5000 the period is 500 ms, onTick sees 1 to 9, and the timer cancels when tick becomes
        // 10.
        schedule(new TimerTask() {
            @Override
            public void run() {
                RepeatingTimer.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RepeatingTimer.this.callback != null) {
                            RepeatingTimer.this.callback.onTick(RepeatingTimer.this.tick);
                            RepeatingTimer.this.tick = RepeatingTimer.this.tick + 1;
                            if (RepeatingTimer.this.tick == RepeatingTimer.this.totalTicks) {
                                RepeatingTimer.this.cancel();
                            }
                            return;
                        }
                        // A null callback stops the timer on its first tick without counting.
                        RepeatingTimer.this.cancel();
                    }
                });
            }
        }, 0, this.jniPeriod / ((long) this.totalTicks));
    }

    public int getTick() {
        return this.tick;
    }
}
