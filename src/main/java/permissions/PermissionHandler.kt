/*
 * Handles permission requests that arrive over a Flutter method channel. resolveMethodCall maps
 * the call name to a PermissionType, then either answers at once with a status check or opens a
 * system settings screen or a runtime permission dialog. For launched requests the Result is kept
 * in pendingResult, and the answer comes later through onActivityResult or
 * onRequestPermissionsResult, matched by the request codes in the companion object. appContext is
 * set on each resolveMethodCall and read by the overlay and usage-access checks in the callbacks.
 * Background location may take two permission rounds, with locationActivity carrying the activity
 * between them.
 */
package permissions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.tremend.oabd.oabd.MethodCallResolver
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.Log2
import io.isUsageAccessPermissionGranted
import io.showToast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHandler : PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener, MethodCallResolver {

    /**
     * Only one waiting Result is held, so a later request overwrites it before the earlier
     * callback arrives.
     */
    private var pendingResult: MethodChannel.Result? = null
    /**
     * Set from the activity on every resolveMethodCall; read by Settings.canDrawOverlays and the
     * usage-access check, including inside onActivityResult.
     */
    private var appContext: Context? = null
    /**
     * Holds the activity only between the foreground-location round and the background round on R
     * and later; set in requestBackgroundLocation, then read and cleared in
     * onRequestPermissionsResult.
     */
    private var locationActivity: Activity? = null

    companion object {
        /**
         * Request codes for startActivityForResult and requestPermissions; both callbacks match on
         * them and drop any code above 5000, so each must stay at or below that.
         */
        private const val REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION_CODE = 500
        private const val REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE = 600
        private const val REQUEST_MANAGE_OVERLAY_PERMISSION_CODE = 700
        private const val REQUEST_USAGE_ACCESS_PERMISSION_CODE = 800
        private const val REQUEST_ACCESSIBILITY_PERMISSION_CODE = 900
        private const val REQUEST_NOTIFICATION_ACCESS_PERMISSION_CODE = 1000
    }

    /**
     * Opens accessibility settings, first trying a vendor-specific action and falling back to the
     * standard settings action. The answer comes later from onActivityResult, or is false here if
     * the launch throws.
     */
    private fun requestAccessibility(activity: Activity?, result: MethodChannel.Result) {
        if (activity == null) {
            result.success(false)
            return
        }

        pendingResult = result
        var intent = Intent("com.samsung.accessibility.installed_service")
        // resolveActivity returns null when no installed activity handles this action, so devices
        // without that screen take the standard one.
        if (intent.resolveActivity(activity.packageManager) == null) {
            intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        }

        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

        try {
            activity.startActivityForResult(intent, REQUEST_ACCESSIBILITY_PERMISSION_CODE)
        } catch (ex: java.lang.Exception) {
            // Both of these mean the device can't show the screen, so they are logged apart from
            // other failures. Either way success(false) follows.
            if (ex is ActivityNotFoundException || ex is SecurityException) {
                Log2.error("PermissionHandler","Accessibility permission cannot be enabled due to device configuration", ex)
            } else {
                Log2.error("PermissionHandler","Error enabling Accessibility Permission: ", ex)
            }
            result.success(false)
        }
    }

    /**
     * Reports false for a null activity or below Q. From R, background is requested alone if
     * foreground location is already held; otherwise foreground comes first and
     * onRequestPermissionsResult starts the background round. On Q all three go in one dialog, and
     * every path answers through code 600.
     */
    private fun requestBackgroundLocation(activity: Activity?, result: MethodChannel.Result) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result.success(false)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R, background location is requested on its own after foreground location.
            pendingResult = result
            // Either fine or coarse counts as foreground location for this check.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                    arrayOf(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE
                )
            } else {
                // Stored so the callback can start the second, background-only round with this
                // activity.
                locationActivity = activity
                ActivityCompat.requestPermissions(activity,
                    arrayOf(
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pendingResult = result
            ActivityCompat.requestPermissions(activity,
                arrayOf(
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ),
                REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE
            )
        }
    }

    /**
     * Only R and later have the all-files-access screen; when the user returns, onActivityResult
     * answers with Environment.isExternalStorageManager().
     */
    private fun requestManageExternalStorage(activity: Activity?, result: MethodChannel.Result) {
        if(activity == null) {
            result.success(false)
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingResult = result
            val intent = Intent()
            intent.action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
            // The package: scheme URI points the settings screen at this app's own entry rather
            // than at a list of apps.
            val uri = Uri.parse("package" + ":" + activity.packageName)
            intent.data = uri
            activity.startActivityForResult(intent, REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION_CODE)
        } else {
            result.success(false)
        }
    }

    /**
     * Answers true at once if overlays are already allowed; otherwise opens this app's overlay
     * settings page, shows an optional hint toast and leaves the answer to onActivityResult.
     */
    private fun requestOverlayPermission(activity: Activity?, result: MethodChannel.Result, call: MethodCall) {
        if (activity == null) {
            result.success(false)
            return
        }

        // Uses appContext, which resolveMethodCall has already set before dispatching here.
        if (Settings.canDrawOverlays(appContext)) {
            result.success(true)
        } else {
            pendingResult = result
            val overlayPermissionIntent = Intent()
            overlayPermissionIntent.action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
            val uri = Uri.parse("package" + ":" + activity.packageName)
            overlayPermissionIntent.data = uri
            activity.startActivityForResult(overlayPermissionIntent, REQUEST_MANAGE_OVERLAY_PERMISSION_CODE)

            // Both arguments are optional; a missing or wrongly typed value becomes null through
            // as?, and showToast receives that null.
            val helpingToastMessage = call.argument<Any>("helpingToastMessage") as? String
            val helpingToastWithLongDuration =
                call.argument<Any>("helpingToastWithLongDuration") as? Boolean

            showToast(activity, helpingToastMessage, helpingToastWithLongDuration)
        }
    }

    private fun requestNotificationAccess(activity: Activity?, result: MethodChannel.Result, call: MethodCall) {
        if (activity == null) {
            result.success(false)
            return
        }

        val notificationAccessIntent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        notificationAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // pendingResult is not set here, and success(true) follows the launch at once. That differs from
        // the other requests.
        activity.startActivityForResult(notificationAccessIntent, REQUEST_NOTIFICATION_ACCESS_PERMISSION_CODE)

        val helpingToastMessage = call.argument<Any>("helpingToastMessage") as? String
        val helpingToastWithLongDuration =
            call.argument<Any>("helpingToastWithLongDuration") as? Boolean

        showToast(activity, helpingToastMessage, helpingToastWithLongDuration)
        result.success(true)
    }

    /**
     * Same shape as the overlay request: true at once if access is already granted, else it opens
     * usage access settings, shows the toast and waits for onActivityResult.
     */
    private fun requestUsageAccess(activity: Activity?, result: MethodChannel.Result, call: MethodCall) {
        if (activity == null) {
            result.success(false)
            return
        }

        if (isUsageAccessPermissionGranted(activity)) {
            result.success(true)
        } else {
            pendingResult = result
            val usageAccessIntent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            usageAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            activity.startActivityForResult(usageAccessIntent, REQUEST_USAGE_ACCESS_PERMISSION_CODE)

            val helpingToastMessage = call.argument<Any>("helpingToastMessage") as? String
            val helpingToastWithLongDuration =
                call.argument<Any>("helpingToastWithLongDuration") as? Boolean

            showToast(activity, helpingToastMessage, helpingToastWithLongDuration)
        }
    }

    /**
     * Returns false, leaving result untouched, when the method name is not in PermissionType;
     * otherwise it dispatches and returns true, and the call is answered now or from a callback.
     */
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity, channel: MethodChannel?): Boolean {
        // Refreshed on every call so the callbacks use the application context of the latest
        // activity.
        appContext = activity.applicationContext

        val method = PermissionType.findByMethodName(call.method) ?: return false

        when (method) {
            PermissionType.REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION -> requestManageExternalStorage(activity, result)
            PermissionType.REQUEST_BACKGROUND_LOCATION_PERMISSION -> requestBackgroundLocation(activity, result)
            PermissionType.REQUEST_MANAGE_OVERLAY_PERMISSION -> requestOverlayPermission(activity, result, call)
            // Status-only calls answer synchronously and never touch pendingResult.
            PermissionType.IS_MANAGE_OVERLAY_PERMISSION_GRANTED -> result.success(Settings.canDrawOverlays(appContext))
            PermissionType.REQUEST_USAGE_ACCESS_PERMISSION -> requestUsageAccess(activity, result, call)
            PermissionType.IS_USAGE_ACCESS_PERMISSION_GRANTED -> result.success(isUsageAccessPermissionGranted(activity))
            PermissionType.REQUEST_ACCESSIBILITY_PERMISSION -> requestAccessibility(activity, result)
            PermissionType.REQUEST_NOTIFICATION_ACCESS_PERMISSION -> requestNotificationAccess(activity, result, call)
        }

        return true
    }

    /**
     * Each matching code answers pendingResult with a fresh status check and then clears it. For
     * example, code 700 reports canDrawOverlays at return time, and resultCode is ignored. Returns
     * true only for the four codes it consumes; code 1000 falls through to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        // For example, code 6000 is logged and returns false without touching pendingResult.
        if (requestCode > 5000) {
            Log2.warn("MainActivity - onActivityResult", "not handled requestCode: $requestCode, needs value lower than: 5000")
            return false
        }

        if (REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION_CODE == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingResult?.success(Environment.isExternalStorageManager())
            } else {
                pendingResult?.success(false)
            }

            pendingResult = null
            return true
        }

        if (REQUEST_MANAGE_OVERLAY_PERMISSION_CODE == requestCode) {
            pendingResult?.success(Settings.canDrawOverlays(appContext))
            pendingResult = null
            return true
        }

        if (REQUEST_USAGE_ACCESS_PERMISSION_CODE == requestCode) {
            // If appContext is null, the answer falls back to false.
            pendingResult?.success(appContext?.let { isUsageAccessPermissionGranted(it) } ?: false)
            pendingResult = null
            return true
        }

        if (REQUEST_ACCESSIBILITY_PERMISSION_CODE == requestCode) {
            // Accessibility settings give no status here, so returning from that screen is
            // reported as true.
            pendingResult?.success(true)
            pendingResult = null
            return true
        }

        return false
    }

    /**
     * Handles only code 600 on Q and later. The foreground-only first round from R has no
     * background entry in permissions, so if any foreground grant came back it starts the
     * background round and returns without answering. Otherwise it reports whether background
     * location was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray): Boolean {
        if (requestCode > 5000) {
            Log2.warn("MainActivity - onRequestPermissionsResult", "not handled requestCode: $requestCode, needs value lower than: 5000")
            return false
        }

        if (requestCode == REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val backgroundLocationIndex = permissions.indexOfFirst {
                    it == android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                }

                // The activity is taken and cleared first, so a second callback cannot start
                // another round.
                val activity = locationActivity
                locationActivity = null
                if (backgroundLocationIndex == -1 && activity != null && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    ActivityCompat.requestPermissions(activity,
                        arrayOf(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE
                    )
                    return true
                }

                // With index -1, getOrNull gives null, so a denied foreground round reports false;
                // on Q the background entry sits at index 2 of the three requested permissions.
                val bgLocationGranted = grantResults.getOrNull(backgroundLocationIndex) == PackageManager.PERMISSION_GRANTED
                pendingResult?.success(bgLocationGranted)
                return true
            }
        }
        
        return false
    }
}
