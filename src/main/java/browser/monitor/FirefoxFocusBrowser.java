package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for org.mozilla.focus. BrowserMonitor drops click events from this package, so only
 * content and state changes reach it.
 */
public final class FirefoxFocusBrowser extends BrowserHandler {

    private static final String TAG = FirefoxFocusBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"org.mozilla.focus:id/mozac_browser_toolbar_url_view"};
    private static final String[] progressBarIds = {"org.mozilla.focus:id/mozac_browser_toolbar_progress"};

    public static final int flags = BrowserFlags.firefox_focus;

    @Override
    public String getPackageName() {
        return "org.mozilla.focus";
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
