package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Handler for com.android.browser. It declares no flags field, so BrowserRegistry lists it with
 * flags -1, like HtcBrowser.
 */
class AndroidBrowser extends BrowserHandler {

    private static final String TAG = AndroidBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.android.browser:id/url"};

    private static final String[] progressBarIds = {"com.android.browser:id/progress"};

    @NonNull
    @Override
    public String getPackageName() {
        return "com.android.browser";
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
