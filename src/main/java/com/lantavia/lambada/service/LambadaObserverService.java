package com.lantavia.lambada.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import reporting.ErrorReporter;

import app.device.AppStateManager;

import app.evrovio.Logger;

import foreground.ForegroundStartChecker;

import startup.AppInitializer;

import androidx.core.content.ContextCompat;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Service that hosts the observer logic. The notification and id are static so they can be set
 * before the service starts.
 */
public class LambadaObserverService extends Service {

	private static final ErrorReporter exceptionLogger = ErrorReporter.getInstance();
	private static final Logger logger = Logger.getInstance();
	private static final String tag = logger.getTag(LambadaObserverService.class);

	private static Notification notification = null;
	private static int serviceId = 0;

	private static AppStateManager settings;

	public class ServiceBinder extends Binder {

		public LambadaObserverService getService() {
			return LambadaObserverService.this;
		}
	}

	/**
	 * Holds the result of the last bindService call.
	 */
	private static Boolean bound = false;
	private final IBinder binder = new ServiceBinder();
	private static boolean behavioralAlertEnabled;
	private static final Object notificationLock = new Object();

	static void setNotification(Notification notification, int serviceId) {
		synchronized (notificationLock) {
			LambadaObserverService.notification = notification;
			LambadaObserverService.serviceId = serviceId;
		}
	}

	/**
	 * On O and later the notification and id travel in the intent, so a redelivered intent in a
	 * new process can still call startForeground. They are added only when already set.
	 */
	static void startService(AppContext context, boolean behavioralAlertEnabled, ServiceConnection connection) throws ForegroundServiceStartNotAllowedException {
		String method = "start";

		logger.debug(tag, method);
		LambadaObserverService.behavioralAlertEnabled = behavioralAlertEnabled;
		settings = AppStateManager.getInstance();
		Intent intent = new Intent(context, LambadaObserverService.class);
		intent.putExtra("lambada_intent_behavioral_alert_enabled", behavioralAlertEnabled);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notification != null) {
				intent.putExtra("lambada_intent_notification", notification);
				intent.putExtra("lambada_intent_service_id", serviceId);
			}

			ContextCompat.startForegroundService(context, intent);
		} else {
			context.startService(intent);
		}

		// A null connection means start only, without binding.
		if (connection != null)
			bound = context.bindService(intent, connection, Context.BIND_ABOVE_CLIENT);
	}

	private void startForegroundNotification() {
		// Without a notification the service cannot go foreground, so the problem is reported and
		// the method returns.
		if (notification == null) {
			String method = "startForegroundNotification";
			String msg = LambadaObserverService.class.getSimpleName() + "." + method + " called before setting a notification";
			exceptionLogger.report(new Exception(msg));
			return;
		}

		int id = serviceId;
		try {
			// From API 34 startForeground takes a foreground service type, here special use.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
			} else {
				startForeground(id, notification);
			}
		} catch (Exception e) {
			// Only the Android 12+ "foreground start not allowed" failure is reported and
			// swallowed. Every other exception is rethrown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ForegroundStartChecker.isForegroundStartNotAllowed(e)) {
				exceptionLogger.report(e);
				return;
			}

			throw e;
		}
	}

	private void startObserver() {
		// start runs off the main thread. Each start command starts a new thread.
		new Thread() {
			@Override
			public void run() {
				final AppContext context = AppContext.requireInstance();
				LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);
				logic.start(behavioralAlertEnabled);
			}
		}.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.debug(tag, "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug(tag, "onCreate");
		AppInitializer.init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.debug(tag, "onDestroy");
		// Relies on AppInitializer.init having run in onCreate.
		final AppContext context = AppContext.requireInstance();
		LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);
		logic.destroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		logger.debug(tag, "onStartCommand");

		// A missing extra defaults to true.
		boolean behavioral = intent.getBooleanExtra("lambada_intent_behavioral_alert_enabled", true);
		LambadaObserverService.behavioralAlertEnabled = behavioral;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			synchronized (notificationLock) {
				// The intent fills in the notification only when none is set in this process, as
				// after a restart. The id then defaults to 42.
				if (notification == null) {
					notification = intent.getParcelableExtra("lambada_intent_notification");
					serviceId = intent.getIntExtra("lambada_intent_service_id", 42);
				}

				startForegroundNotification();
			}
		}

		startObserver();

		// The system redelivers the last intent after killing the process, so the extras above
		// come back.
		return START_REDELIVER_INTENT;
	}
}
