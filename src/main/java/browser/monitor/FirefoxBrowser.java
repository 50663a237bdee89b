package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * The only handler that receives TYPE_VIEW_CLICKED events, because BrowserMonitor drops clicks
 * from other packages. A click forces a rescan and skips the network check.
 */
public class FirefoxBrowser extends BrowserHandler {
    private static final String TAG = FirefoxBrowser.class.getSimpleName();

    /**
     * Searched in order. The first id with any non-empty text ends the search.
     */
    private static final String[] urlBarIds = new String[]{
            "org.mozilla.firefox:id/url_bar_title",
            "org.mozilla.firefox:id/mozac_browser_toolbar_url_view"
    };

    private static final String[] progressBarIds = new String[]{
            "org.mozilla.firefox:id/progress",
            "org.mozilla.firefox:id/page_progress"
    };

    static final int flags = BrowserFlags.firefox;
    @NonNull
    @Override
    public String getPackageName() {
        return "org.mozilla.firefox";
    }

    @NonNull
    @Override
    protected String[] getProgressBarIds() {
        return progressBarIds;
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Nullable
    @Override
    protected String[] getUrlBarIds() {
        return urlBarIds;
    }
}
