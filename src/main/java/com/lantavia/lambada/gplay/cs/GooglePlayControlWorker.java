/*
 * WorkManager worker that starts app initialization and then asks the shared AppRepControl to send
 * its report. When the report is refused as too early, the worker enqueues itself again under a
 * unique name, using the remaining time as the delay and the twelve-hour interval. Other failures
 * are only passed to the error reporter.
 */
package com.lantavia.lambada.gplay.cs;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lantavia.lambada.shared.context.AppContext;

import androidx.work.WorkManager;

import app.device.WorkScheduler;

import app.evrovio.Logger;

import reporting.ErrorReporter;

import startup.AppInitializer;

public class GooglePlayControlWorker extends Worker {

    private static String logTag;
    private final AppContext appContext;
    private final ErrorReporter crashReporter;
    private final Logger logTagFactory;

    public GooglePlayControlWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);

        AppInitializer.init(appContext);
        this.appContext = AppContext.requireInstance();
        this.crashReporter = ErrorReporter.getInstance();

        logTagFactory = Logger.getInstance();
        logTag = logTagFactory.getTag(GooglePlayControlWorker.class);
    }

    /**
     * The delay is the time left before another report is allowed, and both interval arguments get
     * the interval carried by the exception.
     */
    private void scheduleRetry(GooglePlayTooEarlyException e) {
        WorkScheduler.enqueue(
                WorkManager.getInstance(appContext),
                GooglePlayControlWorker.class,
                "LambadaGPlay.CheckControlStageWorker",
                e.getHowMuchTimeLeft(),
                e.getRepeatIntervals(),
                e.getRepeatIntervals(),
                false,
                true);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            AppRepControl appRepControl = AppRepControl.getInstance(appContext);
            appRepControl.sendReport();
        } catch (GooglePlayTooEarlyException e) {
            try {
                scheduleRetry(e);
            } catch (Exception e1) {
                crashReporter.report(e1);
            }
        } catch (Exception e) {
            try {
                crashReporter.report(e);
            } catch (Exception e1) {
                crashReporter.report(e1);
            }
        }

        // Success on every path means WorkManager applies no retry of its own; retries come only
        // from scheduleRetry.
        return ListenableWorker.Result.success();
    }
}
