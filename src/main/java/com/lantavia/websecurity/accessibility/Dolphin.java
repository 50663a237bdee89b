package com.lantavia.websecurity.accessibility;

import com.lantavia.websecurity.R;

public class Dolphin extends Browser {

    static final int ICON_RESID = R.drawable.dolphin_icon;
    static final String APP_NAME = "Dolphin";
    static final String PACKAGE_NAME = "mobi.mgeek.TunnyBrowser";

    /**
     * Loading is detected through the tiny_title_bar view id.
     */
    private static final String[] PROGRESS_ID = {PACKAGE_NAME + ":id/tiny_title_bar"};
    /**
     * Tried in order: search_input wins whenever it yields non-empty text, and title is used only
     * otherwise.
     */
    private static final String[] URL_ID = {PACKAGE_NAME + ":id/search_input", PACKAGE_NAME + ":id/title"};

    private static final String TAG = Dolphin.class.getSimpleName();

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
