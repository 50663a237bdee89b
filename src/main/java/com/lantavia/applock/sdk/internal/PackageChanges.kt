package com.lantavia.applock.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.lock2.AppList

/**
 * Keeps the app lock's app list in step with installs and removals: an added package joins the
 * list, a removed one (not a replacement) leaves it and its lock.
 */
object PackageChanges : BroadcastReceiver() {

    private var registered = false

    @JvmStatic
    fun register(context: Context) {
        if (!registered) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addDataScheme("package")
            context.applicationContext.registerReceiver(this, filter)
            registered = true
        }
    }

    @JvmStatic
    fun unregister(context: Context) {
        if (registered) {
            context.applicationContext.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val packageName = intent?.data?.schemeSpecificPart ?: return
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return
        }
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> AppList.getInstance().populateForPackage(packageName)
            Intent.ACTION_PACKAGE_REMOVED -> AppList.getInstance().removePackage(packageName)
        }
    }
}
