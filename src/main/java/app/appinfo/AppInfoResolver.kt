package app.appinfo

import android.content.Context
import android.content.pm.PackageManager

/**
 * Finds the application (label and package) that owns a UID.
 */
class AppInfoResolver private constructor(private val packageManager: PackageManager) {

    data class AppData(val appName: String, val packageName: String)

    fun resolveAppData(uid: Int, context: Context): AppData {
        val packageName = packageManager.getPackagesForUid(uid)?.firstOrNull()
            ?: return AppData(packageManager.getNameForUid(uid) ?: uid.toString(), "")
        val appName = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
        return AppData(appName, packageName)
    }

    companion object {
        @Volatile
        private var instance: AppInfoResolver? = null

        fun getInstance(context: Context): AppInfoResolver =
            instance ?: synchronized(this) {
                instance ?: AppInfoResolver(context.applicationContext.packageManager).also { instance = it }
            }
    }
}
