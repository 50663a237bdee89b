package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Handler for com.htc.sense.browser. It declares no flags field, so BrowserRegistry lists it with
 * flags -1.
 */
class HtcBrowser extends BrowserHandler {

    private static final String TAG = HtcBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.htc.sense.browser:id/title"};
    private static final String[] progressBarIds = {"com.htc.sense.browser:id/progress"};


    @NonNull
    @Override
    public String getPackageName() {
        return "com.htc.sense.browser";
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
