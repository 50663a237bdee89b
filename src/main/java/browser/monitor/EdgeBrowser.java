package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for com.microsoft.emmx. With no progress bar ids, "Progress Bar Not Found" is logged on
 * every read.
 */
public class EdgeBrowser extends BrowserHandler {

    private static final String TAG = EdgeBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.microsoft.emmx:id/url_bar"};
    private static final String[] progressBarIds = {};
    private static final String[] deleteButtonIds = {"com.microsoft.emmx:id/delete_button"};


    /**
     * Always false, so every read checks delete_button first. While it is present, no URL is
     * reported.
     */
    @Override
    protected boolean canDetectPageLoad() {
        return false;
    }

    @NonNull
    @Override
    protected String[] getDeleteButtonIds() {

        return deleteButtonIds;
    }

    static final int flags = BrowserFlags.edge;

    @NonNull
    @Override
    public String getPackageName() {
        return "com.microsoft.emmx";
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
