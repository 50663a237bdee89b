/*
 * Supplies the Browser base class with a log tag, this browser's package name, and one view id
 * each for its URL bar and progress bar. It also exposes a static icon drawable resource for the
 * browser.
 */
package com.lantavia.websecurity.accessibility;

import com.lantavia.websecurity.R;

class OperaBrowser extends Browser {
    private static final String TAG = OperaBrowser.class.getSimpleName();

    static final int ICON_RES = R.drawable.opera_icon;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public String getPackageName() {
        return "com.opera.browser";
    }

    @Override
    protected String[] getUrlBarId() {
        return URL_BAR_IDS;
    }

    @Override
    protected String[] getProgressBarId() {
        return PROGRESS_BAR_IDS;
    }

    private static final String[] URL_BAR_IDS = new String[] {
            "com.opera.browser:id/url_field",
    };

    private static final String[] PROGRESS_BAR_IDS = new String[]{
            "com.opera.browser:id/progress_bar",
    };
}
