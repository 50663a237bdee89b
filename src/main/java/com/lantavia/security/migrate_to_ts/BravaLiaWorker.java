package com.lantavia.security.migrate_to_ts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bd.android.connect.subscriptions.SubscriptionManager;

import app.attrs.AppServices;
import bravaLia.BravaLiaHelper;
import time.Clock;

/**
 * Checks whether the move to the suite's trial is offered now (allowed, and a subscription that
 * qualifies) and then starts it: its notification, card and reminders. BravaLiaHelper enqueues it
 * for when the network is up.
 */
public final class BravaLiaWorker extends Worker {

    public BravaLiaWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppServices.getSettings().setBravaLiaCheckTime(Clock.now());
        if (SubscriptionManager.isInitialized() && BravaLiaHelper.INSTANCE.isMigrationAllowed()
                && BravaLiaHelper.INSTANCE.isMigrationEligible()) {
            // the dashboard's cards change on the main thread
            Context context = getApplicationContext();
            new Handler(Looper.getMainLooper()).post(() -> BravaLiaHelper.INSTANCE.startMigration(context));
        }
        return Result.success();
    }
}
