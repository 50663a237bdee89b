package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for com.brave.browser. It has no progress bar ids and canDetectPageLoad is false, so
 * every read logs "Progress Bar Not Found" and then checks its delete-button ids.
 */
public final class BraveBrowser extends BrowserHandler {

    public static final int flags = BrowserFlags.brave;

    private static final String TAG = BraveBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.brave.browser:id/url_bar"};
    private static final String[] progressBarIds = {};
    private static final String[] deleteButtonIds = {"com.brave.browser:id/delete_button"};


    @Override
    protected boolean canDetectPageLoad() {
        return false;
    }

    @NonNull
    @Override
    protected String[] getDeleteButtonIds() {
        return deleteButtonIds;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return "com.brave.browser";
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
