package com.lantavia.antitheft.sdk;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.IBinder;

import com.bd.android.shared.BDUtils;

import java.net.HttpURLConnection;

/**
 * Sends the location for a low battery request (below Android O, where services are started
 * directly): on success the fix is remembered, on failure the battery level.
 */
public class BatteryStateService extends Service implements LocationProvider.LocationListener {

    private LocationProvider locationProvider = null;
    private int batteryLevel = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        locationProvider = LocationProvider.getInstance(this);
        locationProvider.addListener(this);
        if (locationProvider.requestLocation() != 0) {
            locationProvider.removeListener(this);
            BDUtils.Permissions.sendPermissionBroadcast(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION,
                    false, null);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationFix(Location loc) {
        if (locationProvider != null) {
            locationProvider.removeListener(this);
        }
        if (loc == null) {
            stopSelf();
            return;
        }
        SettingsManager2 state = SettingsManager2.getInstance();
        if (HttpURLConnection.HTTP_OK == CloudMessageManager.sendLocateResult(this, loc)) {
            state.setLocationLowBattery(loc.toString());
        } else {
            state.setLastFailThreshold(batteryLevel);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
