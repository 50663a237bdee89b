/*
 * Wraps PackageManager queries: whether a package is installed, whether an intent has a handler,
 * and an app's icon and label. Each query catches its own failures and returns false, null or the
 * package name. uninstallPackage chains the install check and the resolve check before starting
 * the system delete screen.
 */
package app.evrovio

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build

fun isPackageInstalled(context: Context, packageName: String): Boolean {
	return try {
		// API 33 and up uses the flags-object overload, and older versions use the int overload. A
		// missing package throws, which ends in the catch and returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.packageManager.getPackageInfo(
			packageName, PackageManager.PackageInfoFlags.of(0)
		) else context.packageManager.getPackageInfo(packageName, 0)
		true
	} catch (e: Exception) {
		false
	}
}

fun canResolveIntent(intent: Intent?, context: Context?): Boolean {
	if (intent == null || context == null) {
		return false
	}
	try {
		val appInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.packageManager.queryIntentActivities(
			intent, PackageManager.ResolveInfoFlags.of(0)
		) else context.packageManager.queryIntentActivities(intent, 0)
		// True when at least one activity can handle the intent. Any query failure falls through
		// to false.
		return appInfoList.size > 0
	} catch (e: Exception) {
	}
	return false
}

fun getAppIcon(context: Context, sPackage: String): Drawable? {
	val drawable: Drawable? = try {
		context.packageManager.getApplicationIcon(sPackage)
	} catch (e: Exception) {
		null
	}
	return drawable
}

fun getAppLabel(context: Context, sPackage: String): String {
	// Any lookup failure, or a label that is not a String, returns the package name itself as the
	// label.
	return try {
		(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.packageManager.getApplicationLabel(
			context.packageManager.getApplicationInfo(
				sPackage, PackageManager.ApplicationInfoFlags.of(0)
			)
		) else context.packageManager.getApplicationLabel(
			context.packageManager.getApplicationInfo(
				sPackage, PackageManager.GET_META_DATA
			)
		)) as String
	} catch (e: Exception) {
		sPackage
	}
}

fun uninstallPackage(context: Context, packageName: String): Boolean {
	try {
		if (!isPackageInstalled(context, packageName)) {
			Logger.verbose(
				PluginTag.className,
				"Application with package name [$packageName] is not installed on this device"
			)
			return false
		} else {
			// The "package:" URI names the target for ACTION_DELETE, and NEW_TASK allows starting
			// it from a non-Activity context. It returns true once the delete screen is started,
			// not when the app is actually removed.
			val appIntent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			return if (canResolveIntent(appIntent, context)) {
				context.startActivity(appIntent)
				true
			} else {
				false
			}
		}
	} catch (e: Exception) {
		Logger.error(
			PluginTag.className,
			"Error uninstalling application with package name [$packageName]",
			e
		)
	}
	return false
}
