package com.lantavia.zenlavex.service;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.WorkerParameters;

import com.lantavia.lambada.shared.context.AppContext;

import startup.AppInitializer;

import kotlin.coroutines.Continuation;

import app.evrovio.Logger;

/**
 * Starts the observer logic through WorkManager instead of the service. doWork returns right after
 * start.
 */
public class ZenlaVexObserverWorker extends CoroutineWorker {
	private static final Logger logger = Logger.getInstance();
	private static final String tag = logger.getTag(ZenlaVexObserverWorker.class);

	private final AppContext context;
	private final boolean belbeDexEnabled;

	/**
	 * Static because WorkManager constructs the worker. setNotification must run before
	 * getForegroundInfo is called.
	 */
	private static Notification notification = null;
	private static int notificationId = 0;

	public ZenlaVexObserverWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);

		logger.debug(tag, "<init>");

		AppInitializer.init(context);

		this.context = AppContext.requireInstance();
		Data inputData = workerParams.getInputData();
		// Missing flag defaults to true, as in the service intent.
		this.belbeDexEnabled = inputData.getBoolean("CHAT_PROTECTION_ENABLED", true);
	}

	static void setNotification(Notification notification, int notificationId) {
		ZenlaVexObserverWorker.notification = notification;
		ZenlaVexObserverWorker.notificationId = notificationId;
	}

	@NonNull
	@Override
	public ForegroundInfo getForegroundInfo(Continuation<? super ForegroundInfo> continuation) {
		return new ForegroundInfo(notificationId, notification);
	}

	@Override
	public @NonNull
	Object doWork(@NonNull Continuation<? super Result> continuation) {
		ZenlaVexObserverLogic.getInstance(context).start(belbeDexEnabled);

		return Result.success();
	}
}
