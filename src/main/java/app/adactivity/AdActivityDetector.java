/*
 * Singleton that logs when a resumed activity's name is one of the ad activity names in
 * AdActivityRegistry. A resume from a different package replaces the whole ActivityState and
 * restarts its timer. A new activity in the same package only renames the state, and it is logged
 * only within one second of the last package switch.
 */
package app.adactivity;

import com.bd.android.shared.BDUtils;

import app.activity.ActivityInfo2;

public class AdActivityDetector implements AdActivityRegistry {
    private static final AdActivityDetector INSTANCE = new AdActivityDetector();
    private static final String TAG = AdActivityDetector.class.getSimpleName();
    private ActivityState activityState;

    private AdActivityDetector() {
        activityState = new ActivityState(null);
    }

    public void onActivityResumed(ActivityInfo2 activityInfo) {
        if (!activityState.activityInfo.isSamePackage(activityInfo)) {
            if (isAdActivity(activityInfo.activityName)) {
                BDUtils.logDebug(TAG, "Ad Activity detected = " + activityInfo.activityName + " as fisrt activity packageName = " + activityInfo.packageName);
            }
            activityState.onActivityChanged(activityInfo);
        } else if (!activityState.activityInfo.isSameActivity(activityInfo)) {
            if (isAdActivity(activityInfo.activityName)) {
                if (activityState.isRecentlyChanged()) {
                    BDUtils.logDebug(TAG, "not first Ad Activity detected = " + activityInfo.activityName + " packageName = " + activityInfo.packageName);
                }
            }
            // Keeping lastChangeTime unchanged here is what limits same-package logging to the
            // second after the package switch.
            activityState.setActivityName(activityInfo.activityName);
        }
    }

    public static AdActivityDetector getInstance() {
        return INSTANCE;
    }

    private boolean isAdActivity(String name) {
        return adActivityNames.contains(name);
    }
}
