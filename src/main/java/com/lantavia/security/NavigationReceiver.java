package com.lantavia.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lantavia.security.material.ScreensRepository;

/**
 * Takes the app to a feature's screen from where a view cannot navigate itself (a card's action):
 * the screen ScreensRepository shows for the feature id, with the source it was opened from.
 */
public class NavigationReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.lantavia.security.NAVIGATE";

    /** The broadcast that opens the feature (of the tab it is in), from source. */
    public static Intent buildNavigationIntent(Context context, int tab, int feature, String source) {
        return new Intent(context, NavigationReceiver.class).setAction(ACTION)
                .putExtra("tab", tab).putExtra("feature", feature).putExtra("source", source);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction()) || !intent.hasExtra("feature")) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("source", intent.getStringExtra("source"));
        ScreensRepository.getInstance().navigateToFeature(intent.getIntExtra("feature", -1), arguments);
    }
}
