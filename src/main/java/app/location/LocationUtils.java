package app.location;

import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.LocationResult;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
    /**
     * Five minutes, or 300000 ms. Fixes further apart than this are decided by time alone.
     */
    private static final long MAX_LOCATION_AGE_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * @return {@code true} when {@code test} has equal location data to that of {@code check}.
     */
    public static boolean isSameLocation(Location check, Location test) {
        // Exact match on time, latitude and longitude, with accuracy ignored. A null on either
        // side gives false.
        return check != null && test != null
                && check.getTime() == test.getTime()
                && check.getLatitude() == test.getLatitude()
                && check.getLongitude() == test.getLongitude();
    }

    /**
     * @param intent of which triggered the location tracking
     * @return the trigger id stored in the intent's categories, or -1 if none is found
     */
    public static int getTriggerExtra(Intent intent) {
        // The first category that contains the key and parses as JSON wins, and unparsable ones
        // are skipped. For example, {"TRIGGER_EXTRAS":2} gives 2.
        if (intent.getCategories() == null) {
            return -1;
        }
        for (String category : intent.getCategories()) {
            if (category.contains("TRIGGER_EXTRAS")) {
                try {
                    JSONObject jsonExtra = new JSONObject(category);
                    return jsonExtra.optInt("TRIGGER_EXTRAS", -1);
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }
        return -1;
    }

    /**
     * @return {@link TrackerStrategy} suitable for the running Android version
     */
    public static TrackerStrategy createStrategy() {
        TrackerStrategy strategy;
        // API levels below 26 start services; 26 and above use the broadcast receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            strategy = new ServiceTrackerStrategy();
        } else {
            strategy = new ReceiverTrackerStrategy();
        }

        return strategy;
    }

    public static LocationResult getLocationResult(Intent intent) {
        LocationResult result;
        // Tries LocationResult.hasResult and extractResult first, then the LOCATIONS_EXTRAS
        // parcelable. Returns null when neither applies.
        if (LocationResult.hasResult(intent)) {
            result = LocationResult.extractResult(intent);
        } else if (intent.hasExtra("LOCATIONS_EXTRAS")) {
            result = intent.getParcelableExtra("LOCATIONS_EXTRAS");
        } else return null;

        return result;
    }

    public static String toJsonString(String key, Object value) {
        String result;
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            result = json.toString();
        } catch (JSONException e) {
            // Hand-built fallback if put throws, for example on a non-finite double.
            result = "{\"" + key + "\" : " + value + "}";
        }

        return result;
    }

    public static String buildTriggerExtra(int trackerTrigger) {
        return toJsonString("TRIGGER_EXTRAS", trackerTrigger);
    }

    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            return false;
        }

        if (currentBestLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > MAX_LOCATION_AGE_MILLIS;
        boolean isSignificantlyOlder = timeDelta < -MAX_LOCATION_AGE_MILLIS;
        boolean isNewer = timeDelta > 0;

        // If it's been more than five minutes since the current location, use the new location

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isAccuracyBetter = accuracyDelta < 0;

        if (isAccuracyBetter) {
            return true;
        }

        // Within five minutes, a newer fix wins unless it is over 200 m less accurate: 150 m worse
        // passes, 250 m worse fails. An older fix wins only if it is more accurate.
        if (isNewer && !isLessAccurate) {
            return true;
        } else {
            return isNewer && !isSignificantlyLessAccurate;
        }
    }
}
