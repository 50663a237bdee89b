package com.lantavia.antitheft.sdk;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

/**
 * Sends location in background
 */
public class GeoLocationService extends Service implements LocationProvider.LocationListener {
    private LocationProvider locationProvider = null;

    public GeoLocationService() {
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

        // The upload result is ignored. Unlike DailyAlarmService, the last sync time is not
        // updated here.
        CloudMessageManager.sendLocateResult(this, loc);
        stopSelf(); // No need to listen for more GPS fixes...
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Each start requests one fix. The service stops after the first fix is handled, or at once
     * when a permission is missing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service was not started under right circumstances
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // intent is OK
        locationProvider = LocationProvider.getInstance(this);
        locationProvider.addListener(this);
        final int locationResult = locationProvider.requestLocation();
        if (locationResult != 0) {
            // No fix will arrive, so the listener is dropped before stopping.
            locationProvider.removeListener(this);
            stopSelf();
        }
        return START_STICKY;
    }
}
