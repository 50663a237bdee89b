/*
 * Requests one current location fix and sends it to registered listeners and to broadcast intents
 * keyed by request code. start checks location permissions and broadcasts whichever is missing;
 * only then does it ask the location client for a single high-accuracy fix. On success the fix is
 * cached as the last location and delivered: each listener is called on its own new thread from a
 * snapshot of the list, and each stored intent is sent as a broadcast with the fix attached as a
 * LocationResult extra. A failed request is passed to the error reporter and nothing is delivered.
 */
package com.lantavia.antitheft.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.bd.android.shared.BDUtils;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import locationclient.LocationClient;
import locationclient.LocationClientFactory;

@SuppressWarnings({"MissingPermission", "ConstantConditions"})
public class LocationTracker {

    private static final String TAG = "b";
    private static LocationTracker instance;
    private final android.content.Context context;
    private Location lastLocation = null;
    private ArrayList<LocationFixListener> listeners;
    // Keyed by the caller's request code, so adding a second intent with the same code replaces
    // the first.
    private Map<Integer, Intent> pendingIntents;
    LocationClient locationClient;

    private LocationTracker(android.content.Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        pendingIntents = new HashMap<>();
        locationClient = LocationClientFactory.getClient(context);
    }

    // The context from the first call is kept, and later contexts are ignored.
    public static LocationTracker getInstance(android.content.Context context) {
        if (instance == null)
            instance = new LocationTracker(context);
        return instance;
    }

    private static void notifyListener(Object object, Location location) {
        if (object instanceof LocationFixListener) {
            ((LocationFixListener) object).onLocationFix(location);
            BDUtils.logDebug(TAG, "notifyListeners(..) ... notify onLocationFix(..)");
        }
    }

    private void setLocation(Location location) {
        lastLocation = location;
        notifyListeners(location);
    }

    private void notifyListeners(Location location) {
        // The clone keeps the loop unaffected by listeners added or removed during delivery. Each
        // listener then runs on its own thread, so delivery order is not fixed.
        ArrayList allListeners = (ArrayList) listeners.clone();
        for (Object listener : allListeners) {
            if (listener != null)
                (new Thread(() -> LocationTracker.this.notifyListener(listener, location))).start();
        }
        for (int key : pendingIntents.keySet()) {
            Intent intent = pendingIntents.get(key);
            if (intent != null) {
                // The stored intent objects are reused, so each broadcast carries only the newest
                // fix, which replaces the previous extra.
                intent.putExtra("LOCATIONS_EXTRAS", LocationResult.create(Collections.singletonList(location)));
                BDUtils.logDebug(TAG, "notifyListeners(..) ... notify sendBroadcast(..)");
                context.sendBroadcast(intent);
            }
        }

    }

    private void requestLocationUpdates() {
        // Proceeds when either location permission is granted, a looser check than start, which
        // requires both.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
            return;

        // 100 asks for a high accuracy fix
        locationClient.getCurrentLocation(100, null)
                .addOnSuccessListener(location -> LocationTracker.this.setLocation(location))
                .addOnFailureListener(LocationTracker::logError);
    }

    // Returns -1 after broadcasting the first missing permission, checking coarse before fine. It
    // returns 0 once the request is issued; the fix itself arrives later through listeners and
    // broadcasts.
    public int start() {
        int coarsePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (coarsePermission != PackageManager.PERMISSION_GRANTED) {
            // Failure : Location Permission Missing
            BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.ACCESS_COARSE_LOCATION, false, null);
            return -1;
        }
        if (finePermission != PackageManager.PERMISSION_GRANTED) {
            // Failure : Location Permission Missing
            BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.ACCESS_FINE_LOCATION, false, null);
            return -1;
        }
        requestLocationUpdates();
        return 0;
    }

    // True when any provider other than the passive one is enabled. The passive provider is
    // excluded because it only relays fixes obtained by other providers.
    public boolean isLocationEnabled() {
        ArrayList<String> providers = new ArrayList<>();
        LocationManager locationManager =
                (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getProviders(true);
        for (String provider : allProviders) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
                providers.add(provider);
        }
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider))
                return true;
        }
        return false;
    }


    private static void logError(Exception ex) {
        BDUtils.reportToFirebase(ex);
    }

    public Location getLastLocation() {
        return lastLocation;
    }


    public void addListener(LocationFixListener listener) {
        listeners.add(listener);
    }

    public void addBroadcastIntent(Intent intent, int requestCode) {
        pendingIntents.put(requestCode, intent);
    }

    // True only when an intent was registered under that code.
    public boolean removeBroadcastIntent(int requestCode) {
        return pendingIntents.remove(requestCode) != null;
    }

    public void removeListener(LocationFixListener listener) {
        listeners.remove(listener);
    }

    public void discardBroadcastIntent(int pendingIntent) {
        pendingIntents.remove(pendingIntent);
    }


    public interface LocationFixListener {
        void onLocationFix(Location location);
    }
}
