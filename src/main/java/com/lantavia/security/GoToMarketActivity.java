package com.lantavia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "new update available" notification (UpdateChecker): shows the app's store page,
 * in the store app or else in a browser, and closes.
 */
public class GoToMarketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent storePage = FeatureUtils.getMarketIntent(this, "market://details?id=" + getPackageName());
        if (storePage == null) {
            storePage = FeatureUtils.getBrowserIntent(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
        }
        if (storePage != null) {
            startActivity(storePage);
        }
        finish();
    }
}
