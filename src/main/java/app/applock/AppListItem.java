/*
 * Pairs an AppEntry with an ItemType so that one list can mix app rows and section headers.
 */
package app.applock;

import app.biometric.AppEntry;

public class AppListItem {
    private ItemType type;
    private AppEntry app;

    public enum ItemType {
        APP_ITEM,
        HEADER
    }

    AppListItem(AppEntry app, ItemType type) {
        this.app = app;
        this.type = type;
    }

    /**
     * Equality uses only the entries' packageName and ignores type. If either item's app is null
     * the result is false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppListItem)) {
            return false;
        }

        AppEntry otherApp = ((AppListItem)o).getApp();
        if (otherApp != null && app != null) {
            return otherApp.packageName.equals(app.packageName);
        }

        return false;
    }

    public AppEntry getApp() {
        return app;
    }

    ItemType getType() {
        return type;
    }
}
