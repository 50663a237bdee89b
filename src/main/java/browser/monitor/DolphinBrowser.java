package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for mobi.mgeek.TunnyBrowser. Page-load detection keeps the base default of true, so the
 * delete-button check is never run.
 */
public class DolphinBrowser extends BrowserHandler {

    private static final String TAG = DolphinBrowser.class.getSimpleName();

    /**
     * Searched in order. The first id with any non-empty text is used, even if none of its texts
     * matches a URL.
     */
    private static final String[] urlBarIds = {
            "mobi.mgeek.TunnyBrowser:id/search_input",
            "mobi.mgeek.TunnyBrowser:id/title"
    };

    private static final String[] progressBarIds = {"mobi.mgeek.TunnyBrowser:id/tiny_title_bar"};

    static final int flags = BrowserFlags.dolphin;

    @NonNull
    public String getPackageName() {
        return "mobi.mgeek.TunnyBrowser";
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
