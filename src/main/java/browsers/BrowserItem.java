package browsers;

import com.lantavia.websecurity.accessibility.BrowserDescription;

/**
 * A browser web protection supports, as the web protection screen lists it.
 */
public final class BrowserItem {
    private final BrowserDescription description;

    public BrowserItem(BrowserDescription description) {
        this.description = description;
    }

    public String getName() {
        return description.getAppName();
    }

    public String getPackageName() {
        return description.getPackageName();
    }

    public int getIconRes() {
        return description.getIconResId();
    }

    /** The system's own older browsers have no icon of their own: listed only when installed. */
    public boolean isHiddenWhenNotInstalled() {
        return description.isLegacy();
    }
}
