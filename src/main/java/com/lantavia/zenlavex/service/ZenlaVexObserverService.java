package com.lantavia.zenlavex.service;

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

import androidx.core.content.ContextCompat;

import com.lantavia.lambada.shared.context.AppContext;

import startup.AppInitializer;

import foreground.ForegroundStartChecker;

import reporting.ErrorReporter;

import app.evrovio.Logger;

/**
 * Hosts the observer logic. Each start command starts it and destruction stops its sensors. The
 * notification is static, so a value from setNotification outlives service instances.
 */
public class ZenlaVexObserverService extends Service {
	private static final Logger logger = Logger.getInstance();
	private static final String tag = logger.getTag(ZenlaVexObserverService.class);

	private final IBinder binder = new LocalBinder();
	private final ErrorReporter errorReporter = ErrorReporter.getInstance();

	private static Notification notification = null;
	private static int notificationId = 0;
	private static Boolean bound = false;
	private static boolean belbeDexEnabled = true;

	private static final Object notificationLock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		AppInitializer.init(this);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppInitializer.init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// requireInstance below needs the app context, and this may run in a process where nothing
		// else initialized it.
		AppInitializer.init(this);

		AppContext context = AppContext.requireInstance();
		ZenlaVexObserverLogic.getInstance(context).stop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Defaults to true when the extra is missing.
		belbeDexEnabled = intent.getBooleanExtra("scam_alert_intent_chat_protection_enabled", true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			synchronized (notificationLock) {
				// A notification already set takes precedence. The intent's copy, with id 42 as
				// fallback, is used only when the static one is empty.
				if (notification == null) {
					notification = intent.getParcelableExtra("scam_alert_intent_notification");
					notificationId = intent.getIntExtra("scam_alert_intent_service_id", 42);
				}

				// On O and above a service started with startForegroundService must call
				// startForeground promptly.
				startForegroundNotification();
			}
		}

		AppContext context = AppContext.requireInstance();
		ZenlaVexObserverLogic.getInstance(context).start(belbeDexEnabled);

		// Redelivery gives a restarted service the same extras, including the notification and the
		// chat flag.
		return Service.START_REDELIVER_INTENT;
	}

	static void setNotification(Notification notification, int notificationId) {
		synchronized (notificationLock) {
			ZenlaVexObserverService.notification = notification;
			ZenlaVexObserverService.notificationId = notificationId;
		}
	}

	static void startService(AppContext context, ServiceConnection serviceConnection, boolean belbeDexEnabled)
			throws ForegroundServiceStartNotAllowedException {
		ZenlaVexObserverService.belbeDexEnabled = belbeDexEnabled;

		Intent intent = new Intent(context, ZenlaVexObserverService.class);
		intent.putExtra("scam_alert_intent_chat_protection_enabled", belbeDexEnabled);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Carried in the intent so onStartCommand can recover the notification if the static
			// field is empty.
			Notification notification = ZenlaVexObserverService.notification;
			if (notification != null) {
				intent.putExtra("scam_alert_intent_notification", notification);
				intent.putExtra("scam_alert_intent_service_id", notificationId);
			}

			ContextCompat.startForegroundService(context, intent);
		} else {
			context.startService(intent);
		}

		if (serviceConnection != null) {
			// Binds with the same intent. The result records whether binding succeeded.
			bound = context.bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);
		}
	}

	private void startForegroundNotification() {
		Notification notification = ZenlaVexObserverService.notification;
		if (notification == null) {
			errorReporter.report(new Exception(ZenlaVexObserverService.class.getSimpleName()
					+ ".startForegroundNotification called before setting a notification"));
			return;
		}

		int notificationId = ZenlaVexObserverService.notificationId;
		try {
			// From API 34 startForeground needs a foreground service type.
			if (Build.VERSION.SDK_INT >= 34) {
				startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
			} else {
				startForeground(notificationId, notification);
			}
		} catch (Exception ex) {
			// From S the system can refuse a foreground start. That case is reported and ignored
			// so the logic still starts; any other failure is rethrown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (ForegroundStartChecker.isForegroundStartNotAllowed(ex)) {
					// Ignore this error but report it
					ErrorReporter.getInstance().report(ex);
					return;
				}
			}
			throw ex;
		}
	}

	public class LocalBinder extends Binder {
		public ZenlaVexObserverService getService() {
			return ZenlaVexObserverService.this;
		}
	}
}
