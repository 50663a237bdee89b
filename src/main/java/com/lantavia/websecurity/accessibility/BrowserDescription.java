package com.lantavia.websecurity.accessibility;

/**
 * Display entry for a supported browser: package, name, icon resource and legacy flag. The fields
 * are public; the getters return them as stored.
 */
public class BrowserDescription {
    public String mPackageName;
    public String mAppName;
    public int mIconResId;
    public boolean isLegacy;

    BrowserDescription(String packageName, String appName,
                       int iconResId, boolean isLegacy) {
        mPackageName = packageName;
        mAppName = appName;
        mIconResId = iconResId;
        this.isLegacy = isLegacy;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isLegacy() {
        return isLegacy;
    }

    @Override
    public String toString() {
        return "BrowserDescription{" +
                "packageName=" + mPackageName +
                ", appName=" + mAppName +
                ", iconResId=" + mIconResId +
                ", isLegacy=" + isLegacy +'}';
    }
}
