package com.lantavia.websecurity.accessibility;

import com.lantavia.websecurity.R;

public class Chrome extends Browser {
    /**
     * getPackageName returns the same literal.
     */
    static final String PACKAGE_NAME = "com.android.chrome";
    static final int ICON_RESID = R.drawable.chrome_icon;
    static final String APP_NAME = "Chrome";
    private static final int V58_CODE = 302908300;
    private static final String[] PROGRESS_ID = {PACKAGE_NAME + ":id/progress"};
    private static final String[] URL_ID = {PACKAGE_NAME + ":id/url_bar"};
    private static final String[] DELETE_BTN_ID = {PACKAGE_NAME +":id/delete_button"};
    private static final String TAG = Chrome.class.getSimpleName();

    @Override
    public String getPackageName() {
        return "com.android.chrome";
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

    /**
     * At or above V58_CODE, the delete button is checked instead. appVersionCode stays 0 if init
     * was not called or the package is missing, which counts as able to detect loading.
     */
    @Override
    protected boolean canDetectLoading() {
        return appVersionCode < V58_CODE;
    }

    @Override
    protected String[] getDeleteButtonId() {
        return DELETE_BTN_ID;
    }
}
