/*
 * Checks app capabilities: overlay drawing, storage access and SMS. Storage uses a version split,
 * and the SMS check reads the app's own manifest.
 */
package app.evrovio

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat

fun canDrawOverlays(context: Context): Boolean {
	val areAppOverlaysEnabled = Settings.canDrawOverlays(context)
	Logger.warn(PluginTag.className, "areAppOverlaysEnabled: $areAppOverlaysEnabled")
	return areAppOverlaysEnabled
}

fun hasStoragePermission(context: Context): Boolean {
	// From API 30 only all-files access counts. Below that, both the read and the write storage
	// permissions must be granted.
	return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		Environment.isExternalStorageManager()
	} else {
		val readExternalStorageResult = ContextCompat.checkSelfPermission(
			context, Manifest.permission.READ_EXTERNAL_STORAGE
		)
		val writeExternalStorageResult = ContextCompat.checkSelfPermission(
			context, Manifest.permission.WRITE_EXTERNAL_STORAGE
		)
		readExternalStorageResult == PackageManager.PERMISSION_GRANTED
				&& writeExternalStorageResult == PackageManager.PERMISSION_GRANTED
	}
}

/**
 * Returns true if the manifest requests READ_SMS or RECEIVE_SMS, without checking whether either
 * was granted. Failure to find this app's own package is thrown to the caller rather than caught.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun hasSmsPermission(context: Context): Boolean {
	val pInfo: PackageInfo = context.packageManager.getPackageInfo(
		context.packageName, PackageManager.GET_PERMISSIONS
	)
	val permissions: Array<String>? = pInfo.requestedPermissions
	if (permissions != null && permissions.isNotEmpty()) {
		for (perm in permissions) {
			if (Manifest.permission.READ_SMS == perm || Manifest.permission.RECEIVE_SMS == perm) {
				return true
			}
		}
	}
	return false
}
