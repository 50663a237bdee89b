package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

/**
 * Handler for com.huawei.browser. Page-load detection keeps the base default of true, so the URL
 * bar is read on every event.
 */
public final class HuaweiBrowser extends BrowserHandler {

    private static final String TAG = HuaweiBrowser.class.getSimpleName();

    private static final String[] urlBarIds = {"com.huawei.browser:id/url_bar"};
    private static final String[] progressBarIds = {"com.huawei.browser:id/location_bar_progress_bar"};
    private static final String[] deleteButtonIds = {"com.huawei.browser:id/delete_button"};

    @Nullable
    @Override
    protected String[] getDeleteButtonIds() {
        return deleteButtonIds;
    }

    public static final int flags = BrowserFlags.huawei;

    @Override
    public String getPackageName() {
        return "com.huawei.browser";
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
