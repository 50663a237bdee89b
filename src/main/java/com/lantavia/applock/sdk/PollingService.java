/*
 * Foreground service that owns an AppLockEngine for its whole lifetime and passes each start
 * action to it. Every start and every stop request posts the foreground notification again.
 */
package com.lantavia.applock.sdk;

import android.app.Service;
import android.content.Intent;

import com.bd.android.shared.services.ForegroundService;

import app.lock2.AppLockUtils;
import applock.engine.AppLockEngine;

public class PollingService extends ForegroundService {

	private final String tag = "al-" + PollingService.class.getSimpleName();

	private void showForegroundNotification() {
		ForegroundService.forceForeground(this, AppLockUtils.buildForegroundServiceNotification(this), 0);
	}

	private AppLockEngine lockStateHolder;


	@Override
	public void onCreate() {
		super.onCreate();

		// Created before the first onStartCommand, which relies on it being non-null.
		lockStateHolder = new AppLockEngine(this);

		showForegroundNotification();
	}

	@Override
	public void onDestroy() {
		// The holder is dropped after it is disposed, so nothing may use it after onDestroy.
		lockStateHolder.dispose();
		lockStateHolder = null;
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showForegroundNotification();

		// START_REDELIVER_INTENT makes Android redeliver the last intent after the service is
		// killed; any null intent is treated as the restart action.
		String action = intent == null ? "restart" : intent.getAction();

		lockStateHolder.handleSystemAction(action);
		return Service.START_REDELIVER_INTENT;
	}


	@Override
	public boolean stopService(Intent name) {
		showForegroundNotification();
		return super.stopService(name);
	}
}
