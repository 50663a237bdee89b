/*
 * Dispatches tracking actions by starting a service chosen from the trigger id. createIntent maps
 * ids 1, 2 and 3 to three service intents and returns null for any other id. dispatchIntent
 * ignores a null intent, so an unknown trigger does nothing.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

import com.lantavia.antitheft.sdk.BatteryStateService;
import com.lantavia.antitheft.sdk.DailyAlarmService;
import com.lantavia.antitheft.sdk.GeoLocationService;

class ServiceTrackerStrategy implements TrackerStrategy {

    @Override
    public void dispatchAction(Context context, int triggerId) {
        Intent intent = createIntent(context, triggerId);
        dispatchIntent(context, intent);
    }

    @Override
    public Intent createIntent(Context context, int trackerTrigger) {
        Intent intent = null;
        switch (trackerTrigger) {
            case 1:
                intent = new Intent(context, DailyAlarmService.class);
                intent.setAction("com.lantavia.antitheft.sdk.UPLOAD_LOCATION");
                break;
            case 2:
                intent = new Intent(context, BatteryStateService.class);
                intent.setAction(Intent.ACTION_BATTERY_CHANGED);
                break;
            case 3:
                // Unlike the other two cases, this intent gets no action.
                intent = new Intent(context, GeoLocationService.class);
                break;
        }

        return intent;
    }

    @Override
    public void dispatchIntent(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        context.startService(intent);
    }
}
