/*
 * Starts this app's own launcher activity with a string under the "payload" extra, and does
 * nothing if the package has no launch intent.
 */
package app.evrovio

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.os.bundleOf

fun launchWithPayload(context: Context, payloadIntentValue: String) {
	val packageManager: PackageManager = context.packageManager
	val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(context.applicationContext.packageName)
	if (launchIntent == null) {
		return
	}
	// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
	launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	launchIntent.putExtras(bundleOf("payload" to payloadIntentValue))
	context.startActivity(launchIntent)
}
