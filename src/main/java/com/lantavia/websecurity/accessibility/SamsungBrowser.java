/*
 * Supplies the Browser base class with a log tag, this browser's package name, and two candidate
 * view ids each for its URL bar and progress bar. It also exposes a static icon drawable resource.
 */
package com.lantavia.websecurity.accessibility;

import com.lantavia.websecurity.R;

class SamsungBrowser extends Browser {
    private static final String TAG = SamsungBrowser.class.getSimpleName();

    static final int ICON_RES = R.drawable.samsung_internet;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public String getPackageName() {
        return "com.sec.android.app.sbrowser";
    }

    @Override
    protected String[] getUrlBarId() {
        return URL_BAR_IDS;
    }

    @Override
    protected String[] getProgressBarId() {
        return PROGRESS_BAR_IDS;
    }

    /**
     * Two URL bar ids are listed, so the base class has an alternative id to look up in this
     * package's view tree.
     */
    private static final String[] URL_BAR_IDS = new String[]{
            "com.sec.android.app.sbrowser:id/sbrowser_url_bar",
            "com.sec.android.app.sbrowser:id/location_bar_edit_text",

    };

    private static final String[] PROGRESS_BAR_IDS = new String[]{
            "com.sec.android.app.sbrowser:id/sbrowser_toolbar_progress",
            "com.sec.android.app.sbrowser:id/toolbar_progress",
    };
}
