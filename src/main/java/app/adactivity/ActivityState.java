/*
 * Keeps the last seen activity and the time it was last replaced, so callers can check whether
 * that happened recently.
 */
package app.adactivity;

import app.activity.ActivityInfo2;

class ActivityState {
    ActivityInfo2 activityInfo = new ActivityInfo2();
    long lastChangeTime;

    ActivityState(ActivityInfo2 activityInfo) {
        updateActivity(activityInfo);
    }

    private void updateActivity(ActivityInfo2 activityInfo) {
        // Refills the held object through copyFrom instead of swapping the reference; a null
        // argument becomes a fresh ActivityInfo2.
        this.activityInfo.copyFrom(activityInfo != null ? activityInfo : new ActivityInfo2());
        lastChangeTime = System.currentTimeMillis();
    }

    // True within one second of the last activity change.
    boolean isRecentlyChanged() {
        return 1000 > System.currentTimeMillis() - lastChangeTime;
    }

    void onActivityChanged(ActivityInfo2 activityInfo) {
        updateActivity(activityInfo);
    }

    /**
     * Renames without touching lastChangeTime, so the recency window keeps running from the last
     * updateActivity call.
     */
    void setActivityName(String name) {
        this.activityInfo.activityName = name;
    }
}
