package browser.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import scan.BrowserFlags;

public class OperaMiniBrowser extends BrowserHandler {

    private static final String TAG = OperaMiniBrowser.class.getSimpleName();

    /**
     * View ids are matched fully qualified, so ids under both prefixes are listed. Events still
     * come only from com.opera.mini.native.
     */
    private static final String[] urlBarIds = {
            "com.opera.android:id/url_field",
            "com.opera.mini.native:id/url_field"};

    private static final String[] progressBarIds = {
            "com.opera.android:id/progress_bar",
            "com.opera.mini.native:id/progress_bar"};

    static final int flags = BrowserFlags.opera_mini;
    @NonNull
    @Override
    public String getPackageName() {
        return "com.opera.mini.native";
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
