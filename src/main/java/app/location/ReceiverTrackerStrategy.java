/*
 * Dispatches a location request by registering the intent with the location provider as pending
 * under its trigger id, then asking the provider for a location. createIntent builds an intent for
 * the location receiver that carries the trigger id as a JSON category.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.BDUtils;
import com.lantavia.antitheft.sdk.LocationProvider;
import com.lantavia.antitheft.sdk.location.LocationReceiver;

class ReceiverTrackerStrategy implements TrackerStrategy {

    private static final String TAG = "b";

    @Override
    public void dispatchIntent(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        LocationProvider locationTracker = LocationProvider.getInstance(context);

        locationTracker.addPendingIntent(intent, LocationUtils.getTriggerExtra(intent));
        BDUtils.logDebug(TAG, "tryGetLocation(..) ... getLocation()");
        int result = locationTracker.requestLocation();
        // Any non-zero result is treated as a failure: a coarse-location permission broadcast is
        // sent, and the pending intent registered above is removed by the same trigger id.
        if (0 != result) {
            BDUtils.Permissions.sendPermissionBroadcast(context, "android.permission.ACCESS_COARSE_LOCATION", false, null);
            locationTracker.discardPendingIntent(LocationUtils.getTriggerExtra(intent));
            BDUtils.logDebug(TAG, "tryGetLocation(..) ... haven't PERMISSION_GRANTED");
        }
    }

    @Override
    public void dispatchAction(Context context, int triggerId) {
        Intent intent = createIntent(context, triggerId);
        dispatchIntent(context, intent);
    }

    @Override
    public Intent createIntent(Context context, int trackerTrigger) {
        Intent intent = new Intent(context, LocationReceiver.class);
        intent.setAction("com.lantavia.antitheft.sdk.RECEIVE_NEW_LOCATIONS");
        // For trigger 3 the category is {"TRIGGER_EXTRAS":3}, which getTriggerExtra parses back to
        // 3.
        intent.addCategory(LocationUtils.buildTriggerExtra(trackerTrigger));

        return intent;
    }

}
