package app.activity;

import android.text.TextUtils;

/**
 * The package and class name of an activity that came to the front.
 */
public class ActivityInfo2 {
    public String packageName;
    public String activityName;

    public void copyFrom(ActivityInfo2 other) {
        this.packageName = other.packageName;
        this.activityName = other.activityName;
    }

    public boolean isSamePackage(ActivityInfo2 other) {
        return other != null && TextUtils.equals(packageName, other.packageName);
    }

    public boolean isSameActivity(ActivityInfo2 other) {
        return other != null && TextUtils.equals(activityName, other.activityName);
    }
}
