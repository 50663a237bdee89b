package com.lantavia.websecurity.accessibility;

import com.lantavia.websecurity.R;

public class Firefox extends Browser {
    public static final String PACKAGE_NAME = "org.mozilla.firefox";
    static final int ICON_RESID = R.drawable.firefox_icon;
    static final String APP_NAME = "Firefox";

    /**
     * Both ids are checked, and finding either one counts as loading.
     */
    private static final String[] PROGRESS_ID = {
            PACKAGE_NAME + ":id/progress",
            PACKAGE_NAME + ":id/page_progress",
    };

    /**
     * Tried in order: the first id whose views have non-empty text supplies the URL, so
     * url_bar_title takes precedence.
     */
    private static final String[] URL_ID = {
            PACKAGE_NAME + ":id/url_bar_title",
            PACKAGE_NAME + ":id/mozac_browser_toolbar_url_view",
    };

    private static final String TAG = Firefox.class.getSimpleName();

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    protected String[] getProgressBarId() {
        return PROGRESS_ID;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String[] getUrlBarId() {
        return URL_ID;
    }
}
