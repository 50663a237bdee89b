/*
 * WorkManager worker that syncs events through the shared EventsRepository instance and then
 * reports success.
 */
package com.lantavia.karma.work;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import karma.events.EventsRepository;

public final class SyncWorker extends Worker {

    @Override
    public Result doWork() {
        EventsRepository eventsRepository = EventsRepository.companion.getInstance();
        eventsRepository.syncEvents();

        // Success is returned once syncEvents returns; an exception thrown by it propagates out of
        // doWork instead.
        Result result = Result.success();
        return result;
    }

    public SyncWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }
}
