package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.location.LocationUtils;
import app.location.TrackerStrategy;

/**
 * Uploads the location once per discharge when the battery runs low (15% or less, unplugged): the
 * request carries the battery level. A level at which an upload failed is not tried again; the
 * marks are cleared once the battery is above the threshold or charging.
 */
public class BatteryStateReceiver extends BroadcastReceiver {

    private static final int LOW_BATTERY_PERCENT = 15;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        SettingsManager2 state = SettingsManager2.getInstance();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (state == null || level < 0 || scale <= 0) {
            return;
        }
        boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        if (plugged || level * 100 / scale > LOW_BATTERY_PERCENT) {
            state.setLocationLowBattery(null);
            state.setLastFailThreshold(-1);
            return;
        }
        if (!AntitheftUtils.isLocateEnabled() || state.getLocationLowBattery() != null
                || state.getLastFailThreshold() == level) {
            return;
        }
        TrackerStrategy strategy = LocationUtils.createStrategy();
        Intent request = strategy.createIntent(context, 2);
        request.putExtra(BatteryManager.EXTRA_LEVEL, level);
        strategy.dispatchIntent(context, request);
    }
}
