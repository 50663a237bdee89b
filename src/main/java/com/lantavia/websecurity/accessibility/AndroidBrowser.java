/*
 * Supplies the Browser base class with a log tag, the stock browser's package name, and one view
 * id each for its URL bar and progress bar, all qualified by that package.
 */
package com.lantavia.websecurity.accessibility;

class AndroidBrowser extends Browser {

    private static final String TAG = AndroidBrowser.class.getSimpleName();

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public String getPackageName() {
        return "com.android.browser";
    }

    @Override
    protected String[] getUrlBarId() {
        return  URL_BAR_IDS;
    }

    @Override
    protected String[] getProgressBarId() {
        return PROGRESS_BAR_IDS;
    }

    private static final String[] URL_BAR_IDS = new String[] {
            "com.android.browser:id/url",
    };

    private static final String[] PROGRESS_BAR_IDS = new String[]{
            "com.android.browser:id/progress",
    };
}
