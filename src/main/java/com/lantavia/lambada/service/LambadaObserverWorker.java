package com.lantavia.lambada.service;

import android.app.Notification;
import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

import app.evrovio.Logger;

import startup.AppInitializer;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Worker that starts the observer logic. Its foreground info comes from the static notification
 * and id.
 */
public class LambadaObserverWorker extends CoroutineWorker {

	private static final Logger logger = Logger.getInstance();
	private static final String tag = logger.getTag(LambadaObserverWorker.class);

	private static Notification notification = null;
	private static int serviceId = 0;

	private final AppContext context;
	private final boolean behaviorAlertsEnabled;

	public LambadaObserverWorker(Context context, WorkerParameters params) {
		super(context, params);
		logger.debug(tag, "<init>");
		AppInitializer.init(context);
		this.context = AppContext.requireInstance();
		// A missing flag defaults to true, as in the service intent.
		behaviorAlertsEnabled = params.getInputData().getBoolean("BEHAVIOR_ALERTS_ENABLED", true);
	}

	static void setNotification(Notification notification, int serviceId) {
		LambadaObserverWorker.notification = notification;
		LambadaObserverWorker.serviceId = serviceId;
	}

	@Override
	public ForegroundInfo getForegroundInfo(Continuation<? super ForegroundInfo> continuation) {
		logger.debug(tag, "getForegroundInfo");
		// Uses whatever setNotification stored. The values are not checked here.
		return new ForegroundInfo(serviceId, notification);
	}

	@Override
	public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
		logger.debug(tag,"doWork");
		LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);
		// start runs inline on the worker thread. The worker completes once start returns.
		logic.start(behaviorAlertsEnabled);
		return ListenableWorker.Result.success();
	}
}
