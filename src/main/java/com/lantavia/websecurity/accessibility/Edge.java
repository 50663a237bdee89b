package com.lantavia.websecurity.accessibility;

import com.lantavia.websecurity.R;

public class Edge extends Browser {
    static final String PACKAGE_NAME = "com.microsoft.emmx";
    static final int ICON_RESID = R.drawable.edge_icon;
    static final String APP_NAME = "Edge";
    /**
     * Empty, so collectData never finds a progress bar and only logs that it is missing.
     */
    private static final String[] PROGRESS_ID = {};
    private static final String[] URL_ID = {PACKAGE_NAME + ":id/url_bar"};
    private static final String[] DELETE_BTN_ID = {PACKAGE_NAME + ":id/delete_button"};
    private static final String TAG = Edge.class.getSimpleName();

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

    @Override
    protected String[] getDeleteButtonId() {
        return DELETE_BTN_ID;
    }

    /**
     * Always false, so the delete button is checked on every pass, and a visible one stops the URL
     * read.
     */
    @Override
    protected boolean canDetectLoading() {
        return false;
    }
}
