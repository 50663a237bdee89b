package com.lantavia.zenlavex.service;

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

import com.lantavia.lambada.shared.context.AppContext;

import startup.AppInitializer;

import app.evrovio.Logger;

import app.sensor.Sensor;

/**
 * Static entry point that starts the observer service and tracks the bound instance.
 */
public class ZenlaVexObserverManager {
	private static final Logger logger = Logger.getInstance();
	private static final String tag = logger.getTag(ZenlaVexObserverManager.class);
	private static ZenlaVexObserverService service;
	private static boolean started = false;
	private static boolean foreground = false;

	static String getTag() {
		return tag;
	}

	public static Sensor[] getSensors(AppContext context) {
		return ZenlaVexObserverLogic.getInstance(context).getSensors();
	}

	/**
	 * Running means monitoring was started and either foreground is set or the bound service is
	 * connected.
	 */
	public static boolean isRunning() {
		if (!started) {
			return false;
		}

		if (foreground) {
			return true;
		}

		return service != null;
	}

	public static void updateSensors(AppContext context) {
		ZenlaVexObserverLogic.getInstance(context).updateSensors();
	}

	/**
	 * The service and the worker each keep their own copy, so set this before either one starts.
	 */
	public static void setNotification(Notification notification, int notificationId) {
		ZenlaVexObserverService.setNotification(notification, notificationId);
		ZenlaVexObserverWorker.setNotification(notification, notificationId);
	}

	/**
	 * started stays true even if starting the service throws. On S and above foreground is cleared
	 * after the start.
	 */
	public static ServiceConnection startMonitoring(AppContext context, boolean belbeDexEnabled) {
		started = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			startService(context, belbeDexEnabled);
			foreground = false;
			return serviceConnection;
		}

		startService(context, belbeDexEnabled);

		return serviceConnection;
	}

	/**
	 * One shared connection. service is set on connect and cleared on disconnect.
	 */
	private static final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			logger.debug(getTag(), "onServiceConnected");
			// A host that binds without handing over the service's binder (a test host) gives none.
			if (!(binder instanceof ZenlaVexObserverService.LocalBinder)) return;
			ZenlaVexObserverService.LocalBinder localBinder = (ZenlaVexObserverService.LocalBinder) binder;
			service = localBinder.getService();
			AppInitializer.init(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			logger.debug(getTag(), "onServiceDisconnected " + className);
			service = null;
		}
	};

	private static void startService(AppContext context, boolean belbeDexEnabled)
			throws ForegroundServiceStartNotAllowedException {
		ZenlaVexObserverService.startService(context, serviceConnection, belbeDexEnabled);
	}

	/**
	 * Expedited when quota allows, otherwise run as normal work. The flag is read by
	 * ZenlaVexObserverWorker under the same key.
	 */
	private static void scheduleWorker(AppContext context, boolean belbeDexEnabled) {
		Data inputData = new Data.Builder()
				.putBoolean("CHAT_PROTECTION_ENABLED", belbeDexEnabled)
				.build();

		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ZenlaVexObserverWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(inputData)
				.build();

		WorkManager wm = WorkManager.getInstance(context);
		wm.enqueue(workRequest);
	}
}
