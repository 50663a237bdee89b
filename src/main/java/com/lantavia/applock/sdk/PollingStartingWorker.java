/*
 * WorkManager worker that turns the action queued by AppLockManager into a start of
 * PollingService. It fails without starting anything when the input lacks intent_action_field.
 * From API 26 on it uses startForegroundService, which background starts of a service need.
 */
package com.lantavia.applock.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import coroutines.Continuation;
import runtime.DefaultConstructorMarker;
import workmanager.ForegroundInfo;

public final class PollingStartingWorker extends CoroutineWorker {

	public static final Companion Companion = new Companion(null);
	private final Context appContext;

	public PollingStartingWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
		appContext = context;
	}

	@Override
	public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
		// This is the key written by AppLockManager.enqueuePollingWork.
		String action = getInputData().getString("intent_action_field");
		if (action == null) {
			ListenableWorker.Result failure = ListenableWorker.Result.failure();
			return failure;
		}
		Intent startService = new Intent(appContext, PollingService.class);
		startService.setAction(action);

		if (Build.VERSION.SDK_INT >= 26) {
			appContext.startForegroundService(startService);
		} else {
			appContext.startService(startService);
		}
		ListenableWorker.Result success = ListenableWorker.Result.success();
		return success;
	}

	/**
	 * Supplies the notification WorkManager needs in order to run this work expedited on older
	 * Android versions; the notification id is fixed at 9999.
	 */
	@Override
	public Object getForegroundInfo(Continuation<? super ForegroundInfo> continuation) {
		NotificationCompat.Builder builder = AppLockHelper.buildForegroundNotification(appContext);
		return new ForegroundInfo(9999, builder.build());
	}

	/**
	 * Holder with no members; its public constructor only forwards to the private one.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
