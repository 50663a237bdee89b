package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for com.android.chrome, with a delete-button id used when page-load detection is off.
 */
public class ChromeBrowser extends BrowserHandler {

    private static final String TAG = ChromeBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.android.chrome:id/url_bar"};
    private static final String[] progressBarIds = {"com.android.chrome:id/progress"};
    private static final String[] deleteButtonIds = {"com.android.chrome:id/delete_button"};

    /**
     * versionCode is 0 until loadVersion succeeds, and then this is true. At or above this
     * threshold, readPage looks for the delete button first and reports no URL while it is shown.
     */
    @Override
    protected boolean canDetectPageLoad() {
        return this.versionCode < 302908300;
    }

    @NonNull
    @Override
    protected String[] getDeleteButtonIds() {
        return deleteButtonIds;
    }

    static final int flags = BrowserFlags.chrome;

    @NonNull
    @Override
    public String getPackageName() {
        return "com.android.chrome";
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
