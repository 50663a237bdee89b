/*
 * Bridges PermissionUtils behavior alerting to the app. Enabling initializes PermissionUtils,
 * installs error and event listeners, switches alerting on and stores the preference. Disabling
 * switches alerting off, optionally clears the preference and swaps the listeners out. While
 * enabled, each DetectionEvent becomes an AppAnomalyAlert, with its integer codes mapped to enums,
 * and is posted through EventDispatcher. SDK exceptions are logged and sent to the configured
 * crash reporter.
 */
package app.anomaly2

import android.content.Context
import android.os.Build
import app.evrovio.logging.EvroVioLogger
import app.events2.EventDispatcher
import app.lambada.PermissionUtils
import app.lambada.event.DetectionEvent
import com.bd.android.shared.accessibility.BdAccessibilityService
import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY
import com.lantavia.appanomaly.sdk.commands.AlertStatusCode
import com.lantavia.appanomaly.sdk.commands.AlertType
import com.lantavia.appanomaly.sdk.commands.AppAnomalyAlert
import com.lantavia.appanomaly.sdk.commands.AppAnomalyError
import com.lantavia.appanomaly.sdk.commands.AppAnomalyPermission
import com.lantavia.appanomaly.sdk.commands.AppAnomalySettings
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

/**
 * Every call that needs a Context returns an InvalidConfiguration error when EvroVioProvider has
 * none.
 */
object AppAnomalyManager {
    private const val TAG = "APP_ANOMALY"

    fun isSupported(): Boolean {
        return true
    }

    /**
     * bUpdateUserPref decides whether the stored flag is cleared too; false turns alerting off but
     * leaves the stored preference as it was.
     */
    fun disableBehaviorAlerting(bUpdateUserPref: Boolean): EvroVioResponse<Unit, AppAnomalyError> {
        val ctx = EvroVioProvider.getContext() ?: return EvroVioResponse.Error(
            EvroVioResponseError.InvalidConfiguration.Context
        )
        EvroVioLogger.logDebugWithTag(
            TAG,
            "setBehaviorAlertingEnabled false in Lambada SDK"
        )
        PermissionUtils.setBehaviorAlertingEnabled(ctx, false)
        if (bUpdateUserPref) {
            AppAnomalySettingsStore.setFeatureEnabled(false)
        }

        // After this, detection events reach ignoreEvent and errors reach no listener.
        unregisterCallbacks()

        return EvroVioResponse.Success(Unit)
    }

    fun enableBehaviorAlerting(): EvroVioResponse<Unit, AppAnomalyError> {
        // Uses the application Context, while the other methods use EvroVioProvider's Context as
        // returned.
        val ctx = EvroVioProvider.getContext()?.applicationContext ?: return EvroVioResponse.Error(
            EvroVioResponseError.InvalidConfiguration.Context
        )

        // Initialization and listener registration come before setBehaviorAlertingEnabled(true),
        // so the listeners are already set when alerting is switched on.
        PermissionUtils.initialize(ctx)
        registerCallbacks()

        EvroVioLogger.logDebugWithTag(
            TAG,
            "setBehaviorAlertingEnabled true in Lambada SDK"
        )

        PermissionUtils.setBehaviorAlertingEnabled(ctx, true)
        // Enabling always stores the preference as on, while disabling depends on its flag.
        AppAnomalySettingsStore.setFeatureEnabled(true)

        return EvroVioResponse.Success(Unit)
    }

    fun ignorePackage(packageName: String): EvroVioResponse<Unit, AppAnomalyError> {
        // The empty-name check runs before the Context lookup, so "" yields EmptyPackageName even
        // when no Context exists; unignorePackage keeps the same order.
        if (packageName.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(AppAnomalyError.EmptyPackageName))
        }

        val ctx = EvroVioProvider.getContext() ?: return EvroVioResponse.Error(
            EvroVioResponseError.InvalidConfiguration.Context
        )
        PermissionUtils.addIgnoredPackage(ctx, packageName)

        return EvroVioResponse.Success(Unit)
    }

    fun unignorePackage(packageName: String): EvroVioResponse<Unit, AppAnomalyError> {
        if (packageName.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(AppAnomalyError.EmptyPackageName))
        }

        val ctx = EvroVioProvider.getContext() ?: return EvroVioResponse.Error(
            EvroVioResponseError.InvalidConfiguration.Context
        )
        PermissionUtils.removeIgnoredPackage(ctx, packageName)

        return EvroVioResponse.Success(Unit)
    }

    fun getExcludedPackages(): EvroVioResponse<List<String>, AppAnomalyError> {
        val ctx = EvroVioProvider.getContext() ?: return EvroVioResponse.Error(
            EvroVioResponseError.InvalidConfiguration.Context
        )
        val pkgs = PermissionUtils.getIgnoredPackages(ctx)
        return EvroVioResponse.Success(pkgs)
    }

    /**
     * This is the error listener installed by registerCallbacks; no crash report is sent when
     * there is no config or no crash reporter.
     */
    private fun onSdkException(e: Exception) {
        e.printStackTrace()
        EvroVioLogger.logErrorWithTag(TAG, "App Anomaly Exception from lambadaSDK: $e")
        EvroVioProvider.getConfig()?.crashReporter?.report(e)
    }

    /**
     * Builds the foreground notification only to test that one can be built: API 26 and up use
     * buildNotification, older releases use buildLegacyNotification, and a null result gives
     * false.
     */
    fun hasForegroundNotification(context: Context): Boolean {
        val foregroundNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionUtils.buildNotification(
                context,
                AppAnomalySettings.notif,
                AppAnomalySettings.notifId,
                true
            )
        } else {
            PermissionUtils.buildLegacyNotification(context, true)
        }
        return foregroundNotification != null
    }

    fun getMissingPermissions(): EvroVioResponse<List<AppAnomalyPermission>, AppAnomalyError> {
        val ctx = EvroVioProvider.getContext() ?: return EvroVioResponse.Error(
            EvroVioResponseError.InvalidConfiguration.Context
        )
        val lstPerms = mutableListOf<AppAnomalyPermission>()
        // Only accessibility is checked, so the list is either empty or holds ACCESSIBILITY alone.
        if (!BdAccessibilityService.isAccessibilitySettingsOn(ctx)) {
            lstPerms.add(AppAnomalyPermission.ACCESSIBILITY)
        }
        return EvroVioResponse.Success(lstPerms)
    }

    /**
     * Does nothing; it is the body of the listener that unregisterCallbacks installs.
     */
    private fun ignoreEvent(event: DetectionEvent) {
    }

    /**
     * Package name and timestamp pass through unchanged; only the two integer codes are converted.
     */
    private fun onDetectionEvent(event: DetectionEvent) {
        dispatchAlert(
            AppAnomalyAlert(
                event.packageName,
                toStatusCode(event.statusCode),
                toAlertType(event.alertType),
                event.timestamp
            )
        )
    }

    private fun dispatchAlert(data: AppAnomalyAlert) {
        EventDispatcher
            .dispatch(APP_ANOMALY.EVT_ALERT(data))
    }

    private fun registerCallbacks() {
        PermissionUtils.setErrorListener { e ->
            onSdkException(e)
        }
        PermissionUtils.setEventListener { event ->
            onDetectionEvent(event)
        }
    }

    private fun unregisterCallbacks() {
        // An empty event listener replaces the active one
        PermissionUtils.setEventListener { event ->
            ignoreEvent(event)
        }
        // The error listener, unlike the event listener, is cleared with null.
        PermissionUtils.setErrorListener(null)
    }

    /**
     * Any code other than 0 or 1 gives PUA; for example, both 2 and -1 map to PUA.
     */
    private fun toStatusCode(statusCodeStr: Int): AlertStatusCode {
        return when (statusCodeStr) {
            0 -> AlertStatusCode.CLEAN
            1 -> AlertStatusCode.MALWARE
            else -> AlertStatusCode.PUA
        }
    }

    /**
     * Codes 0 to 10 each map to one type; anything else, such as 11 or -1, falls back to
     * TYPE_GENERIC, the same as 0.
     */
    private fun toAlertType(alertTypeInt: Int): AlertType {
        return when (alertTypeInt) {
            0 -> AlertType.TYPE_GENERIC
            1 -> AlertType.TYPE_WEBVIEW
            2 -> AlertType.TYPE_PHISHING_LOGIN
            3 -> AlertType.TYPE_OVERLAY
            4 -> AlertType.TYPE_PAYMENT
            5 -> AlertType.TYPE_ADVERTISEMENT
            6 -> AlertType.TYPE_INVISIBLE_ACTIVITY
            7 -> AlertType.TYPE_HIDDEN_FROM_LAUNCHER
            8 -> AlertType.TYPE_LAUNCHER_ICON_CHANGED
            9 -> AlertType.TYPE_LAUNCHER_LABEL_CHANGED
            10 -> AlertType.TYPE_DANGEROUS_PERMISSION
            else -> AlertType.TYPE_GENERIC
        }
    }
}
