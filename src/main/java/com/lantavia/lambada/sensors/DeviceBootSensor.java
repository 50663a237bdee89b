package com.lantavia.lambada.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.model.EventField;
import app.event.model.EventType;
import app.event.model.Event2;

import java.util.Arrays;
import java.util.HashSet;

import app.device.AppStateManager;

import app.defaults.BaseMonitor;

import com.lantavia.lambada.shared.context.AppContext;

import startup.AppInitializer;

/**
 * Monitor for LMB_GLOBAL_DEVICE_BOOT. The boot count and the boot time are kept in
 * AppStateManager, not in this object.
 */
public class DeviceBootSensor extends BaseMonitor {

	private static DeviceBootSensor instance;

	private DeviceBootSensor() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_GLOBAL_DEVICE_BOOT)));
		start();
	}

	public static synchronized DeviceBootSensor getInstance() {
		if (instance == null)
			instance = new DeviceBootSensor();
		return instance;
	}
	
	public static class BootReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Initialization runs before the action check, so any broadcast this receiver gets
			// sets up the app, not just boot completed.
			AppInitializer.init(context);
			
			if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
				return;

			DeviceBootSensor sensor = DeviceBootSensor.getInstance();
			sensor.incrementBootCount();
			AppStateManager instance = AppStateManager.getInstance();
			instance.saveBootTime();
		}
	}
	
	private void incrementBootCount() {
		AppStateManager instance = AppStateManager.getInstance();
		instance.setBootCount(instance.getBootCount() + 1L);
	}

	@Override
	public synchronized void onUpdate() {
		AppStateManager instance = AppStateManager.getInstance();
		// This is the boot time saved by BootReceiver. If it is null or empty there is no boot to
		// report and no event is posted.
		final String time = instance.consumeBootTime();
		if (time != null && !time.isEmpty()) {
			postEvent(new Event2(EventType.LMB_GLOBAL_DEVICE_BOOT).put(EventField.STRING_DATE, time));
		}
		// Cleared on every update, even when no event was posted.
		updatePending = false;
	}

	@Override
	public synchronized void onGranted(AppContext context) {
	}

	@Override
	public void onRevoked(AppContext ctx) {
	}

}
