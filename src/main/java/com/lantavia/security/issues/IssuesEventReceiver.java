package com.lantavia.security.issues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.issues2.IssuesManager;

/**
 * Receives this app's push messages (IssuesManager registers it for them) and sends the device's
 * current issues to the cloud again.
 */
public class IssuesEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IssuesManager manager = IssuesManager.getInstance();
        if (manager != null) {
            manager.syncIssues();
        }
    }
}
