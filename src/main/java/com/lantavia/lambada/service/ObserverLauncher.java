package com.lantavia.lambada.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import app.defaults.BaseMonitor;

import app.evrovio.Logger;

import startup.AppInitializer;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Static entry point that starts and binds LambadaObserverService and tracks whether it is
 * running.
 */
public class ObserverLauncher {

	private static final Logger logger = Logger.getInstance();
	private static final String tag = logger.getTag(ObserverLauncher.class);

	private static LambadaObserverService service;
	private static boolean started = false;
	private static boolean deferred = false;

	/**
	 * A single shared connection. It sets the service reference on connect and clears it on
	 * disconnect.
	 */
	private static final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			logger.debug(getTag(), "onServiceConnected");
			// A host that binds without handing over the service's binder (a test host) gives none.
			if (!(binder instanceof LambadaObserverService.ServiceBinder)) return;
			LambadaObserverService.ServiceBinder serviceBinder = (LambadaObserverService.ServiceBinder) binder;
			service = serviceBinder.getService();

			if (service != null) {
				AppInitializer.init(service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			logger.debug(getTag(), "onServiceDisconnected " + name);
			service = null;
		}
	};

	static String getTag() {
		return tag;
	}

	public static BaseMonitor[] getSensors(AppContext context) {
		LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);
		return logic.getSensors();
	}

	/**
	 * false before startService, and true while deferred. Otherwise it is true only while the
	 * bound service is connected.
	 */
	public static boolean isServiceRunning() {
		if (!started)
			return false;

		if (deferred)
			return true;

		return service != null;
	}

	public static void startThreads(AppContext context) {
		LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);
		logic.startSensors();
	}

	/**
	 * Both hosts get the same notification and id, so either one can go foreground.
	 */
	public static void setNotification(Notification notification, int serviceId) {
		LambadaObserverWorker.setNotification(notification, serviceId);
		LambadaObserverService.setNotification(notification, serviceId);
	}

	public static ServiceConnection startService(AppContext context, boolean behavioralAlertEnabled) {
		started = true;

		logger.debug(tag, "start");

		// On Android 12+ a service the system does not let start in the foreground is deferred
		// to the worker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			try {
				launchService(context, behavioralAlertEnabled);
				deferred = false;
			} catch (ForegroundServiceStartNotAllowedException e) {
				scheduleWorker(context, behavioralAlertEnabled);
				deferred = true;
			}
		} else {
			launchService(context, behavioralAlertEnabled);
		}

		return connection;
	}

	private static void launchService(AppContext context, boolean behavioralAlertEnabled) throws ForegroundServiceStartNotAllowedException {
		LambadaObserverService.startService(context, behavioralAlertEnabled, connection);
	}

	private static void scheduleWorker(AppContext context, boolean behavioralAlertEnabled) {
		Data data = new Data.Builder()
				.putBoolean("BEHAVIOR_ALERTS_ENABLED", behavioralAlertEnabled).build();

		// If expedited quota is used up, the request runs as ordinary work instead of failing.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LambadaObserverWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(data)
				.build();

		WorkManager controller = WorkManager.getInstance(context);
		controller.enqueue(request);
	}
}
