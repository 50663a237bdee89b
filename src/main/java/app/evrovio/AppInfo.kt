/*
 * Reports the OS release string and this app's version name.
 */
package app.evrovio

import android.content.Context
import android.os.Build

fun getOsVersion(): String {
	return Build.VERSION.RELEASE
}

fun getAppVersionName(context: Context): String {
	try {
		val versionName = context.packageManager
			.getPackageInfo(context.packageName, 0).versionName
		// A null versionName throws here, is logged, and falls through to the empty-string return.
		return versionName!!
	} catch (e: Exception) {
		Logger.info(PluginTag.className, "Failed to read app versionName: $e")
	}
	return ""
}
