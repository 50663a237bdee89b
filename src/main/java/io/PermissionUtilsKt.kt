/*
 * Reports whether this app holds usage-stats access by looking up its own application info and
 * then asking the app-ops service for the usage-stats mode under that uid and package name. Which
 * API is called depends on the SDK level, and any exception is passed to the logger and yields
 * false.
 */
package io

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

fun isUsageAccessPermissionGranted(context: Context): Boolean {
    return try {
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val applicationInfoFlag = PackageManager.ApplicationInfoFlags.of(0L)
            context.packageManager.getApplicationInfo(context.packageName, applicationInfoFlag)
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        }
        val appOpsService = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
        val mode: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOpsService?.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                packageInfo.uid,
                packageInfo.packageName
            )
        } else {
            @Suppress("DEPRECATION")
            appOpsService?.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                packageInfo.uid,
                packageInfo.packageName
            )
        }
        // Only MODE_ALLOWED counts as granted; a missing app-ops service gives null, which yields
        // false, as does any other mode.
        mode != null && mode == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        Log2.Logger.error(
            "Permission utils",
            "checkIsUsageAccessPermissionGranted",
            e
        )
        false
    }
}
