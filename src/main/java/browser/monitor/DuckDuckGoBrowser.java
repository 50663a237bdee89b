package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for com.duckduckgo.mobile.android. Page-load detection stays on, so the URL bar is read
 * on every event.
 */
public final class DuckDuckGoBrowser extends BrowserHandler {

    public static final int flags = BrowserFlags.duckduckgo;

    private static final String TAG = DuckDuckGoBrowser.class.getSimpleName();

    /**
     * omniBarContainer is searched first. If it exposes any text, omnibarTextInput is not read.
     */
    private static final String[] urlBarIds = {
            "com.duckduckgo.mobile.android:id/omniBarContainer",
            "com.duckduckgo.mobile.android:id/omnibarTextInput"};
    private static final String[] progressBarIds = {"com.duckduckgo.mobile.android:id/pageLoadingIndicator"};

    @Override
    public String getPackageName() {
        return "com.duckduckgo.mobile.android";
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
