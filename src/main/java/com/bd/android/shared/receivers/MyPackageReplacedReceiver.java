/*
 * Logs an info message when this app's package-replaced broadcast arrives; any other action
 * reaching this receiver is ignored.
 */
package com.bd.android.shared.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.BDUtils;

public final class MyPackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {
            BDUtils.logInfo("PkgReplaced", "My package was replaced!");
        }
    }
}
