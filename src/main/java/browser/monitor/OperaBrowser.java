package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for com.opera.browser. Its ids use only the com.opera.browser prefix, unlike
 * OperaMiniBrowser.
 */
class OperaBrowser extends BrowserHandler {

    private static final String TAG = OperaBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.opera.browser:id/url_field"};
    private static final String[] progressBarIds = {"com.opera.browser:id/progress_bar"};

    static final int flags = BrowserFlags.opera;

    @NonNull
    @Override
    public String getPackageName() {
        return "com.opera.browser";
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
