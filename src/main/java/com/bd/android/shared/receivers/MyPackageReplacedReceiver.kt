/*
 * Writes a debug log line when the system reports that this app was updated in place; it ignores
 * any other action it receives.
 */
package com.bd.android.shared.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bd.android.shared.BDUtils

/**
 * Receiver that logs when the application package is replaced
 */
class MyPackageReplacedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED == intent.action) {
            BDUtils.logDebugInfo("PkgReplaced", "My package was replaced!")
        }
    }
}
