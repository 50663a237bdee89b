package com.lantavia.applock.sdk;

import android.app.Service;
import android.content.Intent;

import com.bd.android.shared.services.ForegroundService;

import app.biometric.ColorIds;
import app.notify.NotificationHelper;
import applock.engine.LockStateHolder;

/**
 * Foreground service that owns one LockStateHolder for its lifetime and forwards each start action
 * to it.
 */
public class PollingService extends ForegroundService {

	private final String tag = "al-" + PollingService.class.getSimpleName();

	private void showForegroundNotification() {
		ForegroundService.startForegroundNotification(this, NotificationHelper.buildForegroundNotification(this, ColorIds.secondary_color));
	}

	private LockStateHolder lockStateHolder;


	@Override
	public void onCreate() {
		super.onCreate();

		lockStateHolder = new LockStateHolder(this);

		showForegroundNotification();
	}

	@Override
	public void onDestroy() {
		// The delay is zeroed before stop, and the holder is dropped afterwards, so nothing may
		// use it after onDestroy.
		lockStateHolder.setPollingDelay(0L);
		lockStateHolder.stop();
		lockStateHolder = null;
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Posted again on every start, so each startForegroundService call from the worker is
		// followed by startForeground.
		showForegroundNotification();

		// A null intent is handled as the "restart" action.
		String action = intent == null ? "restart" : intent.getAction();

		lockStateHolder.onAction(action);
		// After the process is killed, the system restarts the service and redelivers the last
		// intent.
		return Service.START_REDELIVER_INTENT;
	}


	@Override
	public boolean stopService(Intent name) {
		showForegroundNotification();
		return super.stopService(name);
	}
}
