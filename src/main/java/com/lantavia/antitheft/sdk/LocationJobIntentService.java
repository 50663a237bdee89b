/*
 * Handles location broadcasts that are queued as work for this job service. onHandleWork reads the
 * trigger extra and sends trigger 1 to the daily handler, 2 to the battery handler and 3 to the
 * cloud handler; -1 is ignored and any other value throws. Each handler takes the best fix from
 * the intent's LocationResult and drops it unless it beats, equals or replaces a missing last fix
 * in LocationProvider. Before a fix is sent, the pending intent for the trigger is removed from
 * LocationProvider; if it was already gone, nothing is sent, so each request is answered at most
 * once.
 */
package com.lantavia.antitheft.sdk;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;

import androidx.core.app.CrashFreeJobIntentService;
import androidx.core.app.JobIntentService;

import com.google.android.gms.location.LocationResult;

import app.location.LocationUtils;
import app.evrovio.logging.EvroVioLogger;
import time.Clock;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Handles the location results delivered for antitheft location requests
 */
public class LocationJobIntentService extends CrashFreeJobIntentService {
    private static final String TAG = "LocationJobIntentService";

    public static void enqueueLocationWork(Context context, Intent work) {
        // Every piece of work for this service uses job id 110.
        JobIntentService.enqueueWork(context, LocationJobIntentService.class, 110, work);
    }

    /**
     * Sends the location fix and records the time of the last successful upload
     */
    private void handleLocationFix(Intent intent) {
        Location loc = parseLocation(intent);
        if (loc == null) {
            return;
        }
        int sent = sendLocationToCloud(loc, intent);
        // Only an HTTP 200 updates the last sync time, which DailyAlarmReceiver checks before
        // allowing another upload within 24 hours.
        if (sent == 200) {
            SettingsManager2 state = SettingsManager2.getInstance();
            state.setLocationLastSync(Clock.now());
        }
    }

    /**
     * Sends the location for a battery level request; on failure remembers the battery level
     */
    private void handleBatteryLocation(Intent intent) {
        Location loc = parseLocation(intent);
        LocationProvider locationProvider = LocationProvider.getInstance(this);
        // The pending request is consumed before the fix is checked, so a request whose fix is
        // rejected is removed without sending anything.
        if (!locationProvider.removePendingIntent(LocationUtils.getTriggerExtra(intent))) {
            return;
        }
        if (loc == null) {
            return;
        }
        // The level is -1 when the intent lacks the extra.
        int currentBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int result = CloudMessageManager.sendLocateResult(this, loc);
        SettingsManager2 state = SettingsManager2.getInstance();
        // On 200 the location text is stored; on any other code the battery level is stored as the
        // failed threshold, e.g. a send at level 15 that fails stores 15.
        if (HttpURLConnection.HTTP_OK == result) {
            state.setLocationLowBattery(loc.toString());
        } else {
            state.setLastFailThreshold(currentBatteryLevel);
        }
    }

    /**
     * Sends location to Cloud
     *
     * @param intent
     */
    private void handleCloudLocation(Intent intent) {
        Location loc = parseLocation(intent);
        if (loc == null) {
            return;
        }
        sendLocationToCloud(loc, intent);
    }

    private Location parseLocation(Intent intent) {
        LocationResult locationResult = LocationUtils.getLocationResult(intent);
        EvroVioLogger.INSTANCE.logDebugWithTag(TAG, "parseLocationFromIntent(..) locationResult = "
                + (locationResult == null ? "NULL" : locationResult.toString()));
        // Returns null when the intent has no result or the result holds no locations.
        if (locationResult == null) {
            return null;
        }
        List<Location> locations = locationResult.getLocations();
        if (locations.isEmpty()) {
            return null;
        }

        // remove(0) takes the first fix out of the result's list as the starting best; each
        // remaining fix replaces it if better, e.g. with A, B, C where B beats A, C is then
        // compared with B.
        Location bestLocation = locations.remove(0);
        for (Location fixedLocation : locations) {
            if (LocationUtils.isBetterLocation(fixedLocation, bestLocation)) {
                bestLocation = fixedLocation;
            }
        }
        LocationProvider locationProvider = LocationProvider.getInstance(this);
        // This is the fix that LocationProvider cached when it last dispatched a location.
        Location VtLocation = locationProvider.getLastLocation();

        // Accepted when it beats the last fix, when there is no last fix, or when it is the
        // provider's last fix itself.
        if (LocationUtils.isBetterLocation(bestLocation, VtLocation) || VtLocation == null ||
                LocationUtils.isSameLocation(VtLocation, bestLocation)) {
            return bestLocation;
        }
        return null;
    }

    /**
     * Sends the location if its pending request was still registered, else returns 706
     */
    private int sendLocationToCloud(Location loc, Intent intent) {
        LocationProvider locationProvider = LocationProvider.getInstance(this);
        if (!locationProvider.removePendingIntent(LocationUtils.getTriggerExtra(intent))) {
            // 706 is not 200, so callers that test for 200 treat the location as not sent.
            return 706;
        }
        return CloudMessageManager.sendLocateResult(this, loc);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();
        EvroVioLogger.INSTANCE.logDebugWithTag(TAG, "antitheft.LocationJobIntentService, action=" + action);
        if (action == null || action.length() == 0) {
            return; // no action to be performed, return
        }

        // Only the new-locations action is handled; any other action is ignored.
        switch (action) {
            case "com.lantavia.antitheft.sdk.RECEIVE_NEW_LOCATIONS":
                switch (LocationUtils.getTriggerExtra(intent)) {
                    case -1:
                        break;
                    case 1:
                        handleLocationFix(intent);
                        break;
                    case 2:
                        handleBatteryLocation(intent);
                        break;
                    case 3:
                        handleCloudLocation(intent);
                        break;
                    default:
                        // Any trigger other than -1, 1, 2 or 3 ends the work with an exception
                        // that reports the value read.
                        throw new IllegalStateException("Unexpected value: " + LocationUtils.getTriggerExtra(intent));
                }
                break;
            default:
                break;
        }
    }
}
