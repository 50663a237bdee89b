/*
 * Builds string values for settings analytics and hands them to AnalyticsTracker.trackSetting as
 * (category, key, value, fourth string) calls. Feature state comes from PermissionStates,
 * AppServices settings and managers, Scanner, FentaRelState and platform services. It is encoded
 * with boolToOnOff plus suffixes such as _no_permissions, _no_device_lock, _no_pin_set or
 * _no_hardware that qualify the state. The smaller report methods each record a few related
 * settings. sendPeriodicReport, reached through reportInitialSetting and reportKeepAlive,
 * throttles itself with a stored timestamp and sends the full set before flushing the tracker.
 */
package app.notifications

import android.app.AlarmManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.biometric.BiometricManager
import antitheft.PermissionStates
import app.activityresult.AuthToken
import app.attrs.AppServices
import app.attrs.RemoteConfig
import app.bravavio.DeviceLockChecker
import app.stats2.StatsLogger
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.accessibility.BdAccessibilityService
import com.lantavia.applock.sdk.AppLockManager.LockMode
import com.lantavia.applock.sdk.sphoto.PhotoManager
import com.lantavia.scanner.Scanner
import com.lantavia.security.BDApplication
import com.lantavia.security.FeatureUtils
import com.lantavia.security.ec.AnalyticsTracker
import com.lantavia.security.material.ThemeChooserDialog
import security.ScamDetectionProvider
import fentarel.FentaRelState
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import time.Clock

object ProtectionStatusReport {
    /**
     * Maps each infection category key of an input map to the analytics tag it is reported under.
     * Its nine entries fix both which categories are read and the size of every result.
     */
    private val statusKeys: Map<String, String> = mapOf(
        "malicious" to "bms_status_malicious",
        "ransomware" to "bms_status_ransomware",
        "pua" to "bms_status_pua",
        "adware" to "bms_status_adware",
        "monitor" to "bms_status_monitor",
        "obfuscated" to "bms_status_obfuscated",
        "banker" to "bms_status_banker",
        "coinminer" to "bms_status_coinminer",
        "hidden" to "bms_status_hidden"
    )

    /**
     * The result always has one entry per statusKeys tag, whatever the input holds. Missing keys
     * and null counts both become "0", and input keys not in statusKeys are ignored. Example:
     * {"malicious" to 2, "pua" to null, "foo" to 5} gives bms_status_malicious "2", bms_status_pua
     * "0" and the seven other tags "0".
     */
    fun countInfectionStatuses(infectionsMap: Map<String, Int?>): Map<String, String> {
        return statusKeys.map { (infectionKey, tag) ->
            tag to (infectionsMap[infectionKey] ?: 0).toString()
        }.toMap()
    }

    /**
     * Reports the three remote anti-theft actions only when PermissionStates.canUseFeature() is
     * true; otherwise nothing is sent. Each call passes the plain ON/OFF state and, as the fourth
     * argument, a variant carrying a reason suffix.
     */
    fun reportAntiTheft() {
        if (PermissionStates.canUseFeature()) {
            // locate device
            boolToOnOff(PermissionStates.isStateThreeOk()).let { locateDevice ->
                AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_locate_device", locateDevice, locateDevice + "_no_permissions")
            }

            // lock device
            boolToOnOff(PermissionStates.isStateFiveOk()).let { lockDevice ->
                val lockDeviceValue: String = if (Build.VERSION.SDK_INT < 30) {
                    // Below API level 30 this _no_permissions branch is always taken and the
                    // device lock is never checked. From 30 on, a missing device lock gives e.g.
                    // ON_no_device_lock, otherwise the plain state.
                    lockDevice + "_no_permissions"
                } else if (DeviceLockChecker.isDeviceLockMissing(BDApplication.instance.applicationContext)) {
                    // not have device lock
                    lockDevice + "_no_device_lock"
                } else {
                    // has device lock
                    lockDevice
                }
                AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_lock_device", boolToOnOff(PermissionStates.isStateFiveOk()), lockDeviceValue)
            }

            // wipe device
            boolToOnOff(PermissionStates.isStateSixOk()).let { wipeDevice ->
                AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_wipe_device", wipeDevice, wipeDevice + "_no_permissions")
            }
        }
    }

    @JvmStatic
    fun reportAppLock() {
        // Nothing is sent while the app lock manager cannot protect. When it can, the value is ON
        // if any app is locked, and the _no_permissions variant is passed alongside.
        val applockService = AppServices.getAppLockManager()
        if (applockService.canProtect()) {
            val applockValue = boolToOnOff(applockService.appLock.hasLockedApps())
            AnalyticsTracker.getInstance().trackSetting("app_lock", "app_lock", applockValue, applockValue + "_no_permissions")
        }
    }

    /**
     * Sends the one-time first event rather than any VPN value. This happens only when the event
     * has not been reported yet, a license is present, the event is pending and no sticky
     * AuthToken is posted on the default EventBus.
     */
    @JvmStatic
    fun reconcileVpnState() {
        val privacy = AppServices.getSettings()
        if (!privacy.isFirstEventReported()) {
            if (AppServices.getLicenseState()?.hasLicense() == true) {
                if (privacy.isFirstEventPending() && EventBus.getDefault().getStickyEvent(AuthToken::class.java) == null) {
                    AnalyticsTracker.getInstance().sendFirstEvent()
                    // Marking the event reported after sending makes later calls stop at the first
                    // check, so it goes out at most once while that stored flag stays set.
                    privacy.markFirstEventReported()
                }
            }
        }
    }

    /**
     * The third argument reflects the vpnActive flag passed in, while the value comes from the
     * stored open-Wi-Fi warning setting. Example: vpnActive true, setting off and vpnNoPermission
     * true send "ON" and "OFF_no_permissions".
     */
    fun reportOpenWifiWarning(vpnActive: Boolean, vpnNoPermission: Boolean) {
        val vpnResult = boolToOnOff(vpnActive)
        var vpnValue = boolToOnOff(AppServices.getSettings().isOpenWifiWarningEnabled())
        if (vpnNoPermission) {
            vpnValue += "_no_permissions"
        }
        AnalyticsTracker.getInstance().trackSetting("vpn", "vpn_open_wifi_warning", vpnResult, vpnValue)
    }

    /**
     * Records the scam alert and chat protection settings under the given flow id, each only when
     * the ZenlaVex state is available. The == true comparisons mean only a true result counts as
     * ON.
     */
    private fun reportZenlaVex(flowId: String) {
        var scamValue = ""
        if (AppServices.getZenlaVexState().isAvailable()) {
            scamValue = boolToOnOff(ScamDetectionProvider.getInstance().isZenlaVexEnabled() == true)
            val context = BDApplication.instance.applicationContext
            // Both missing-access suffixes can stack, notification access first, when neither
            // access is granted.
            if (!FeatureUtils.hasNotificationAccess(context)) {
                scamValue += "_missing_notifification_access"
            }
            if (!FeatureUtils.hasSmsPermission(context)) {
                scamValue += "_missing_sms_permission"
            }
            AppServices.getAnalyticsTracker().trackSetting("scam_alert", "scam_alert", scamValue, flowId)
        }

        if (AppServices.getZenlaVexState().isAvailable()) {
            var value = (boolToOnOff(ScamDetectionProvider.getInstance().isBelbeDexEnabled() == true))
            val flagAccisibilityEnabled = BdAccessibilityService.isAccessibilitySettingsOn(BDApplication.instance.applicationContext)
            if (!flagAccisibilityEnabled) {
                value += "_missing_accessibility"
            }
            // The scam alert value is embedded unless it is exactly "ON". Example: chat protection
            // on, accessibility granted and scamValue "OFF_missing_sms_permission" give
            // "ON_scam_alert_OFF_missing_sms_permission".
            if (scamValue != "ON") {
                value += "_scam_alert_$scamValue"
            }
            AppServices.getAnalyticsTracker().trackSetting("scam_alert", "chat_protection", value, flowId)
        }
    }

    /**
     * Same shape as reportOpenWifiWarning. The caller's flag is the third argument, and the
     * Scanner's stored storage-scan status is the value, suffixed when scanStorageNoPermission is
     * true.
     */
    fun reportScanStorage(scanStorage: Boolean, scanStorageNoPermission: Boolean) {
        val scanStorageResult = boolToOnOff(scanStorage)
        var scanStorageValue = boolToOnOff(Scanner.getInstance().scanStorageStatus)
        if (scanStorageNoPermission) {
            scanStorageValue += "_no_permissions"
        }
        AnalyticsTracker.getInstance().trackSetting("malware_scanner", "scan_storage", scanStorageResult, scanStorageValue)
    }

    fun sendPeriodicReport(flowType: Int) {
        // Math.abs makes a stored time in the future count as elapsed as well, so a clock set
        // backwards still lets a report through once the gap exceeds the interval.
        val diff = Math.abs(
            Clock.now() - AppServices.getSettings().getLastSettingsReportTime()
        )
        val intervalDays = RemoteConfig.getInstance().getSize("interval_days_report_setting_karma")
        // Example: an interval_days_report_setting_karma size of 7 gives 604,800,000 ms, so a last
        // report 3 days ago returns early and one 8 days ago proceeds. A size of 0 lets any
        // nonzero gap through.
        val interval = TimeUnit.DAYS.toMillis(intervalDays.toLong())

        if (diff <= interval) return
        // The new timestamp is saved before anything is tracked. A call that fails further down
        // therefore still suppresses reports until the interval passes again.
        AppServices.getSettings().setLastSettingsReportTime(Clock.now())

        // Only flow type 1 also sets the initial-setting flag. Type 2 maps to the keep-alive id,
        // and any other value gets no named flow id.
        val flowIdString: String = when (flowType) {
            1 -> {
                AppServices.getSettings().setInitialSettingReported(true)
                "initial_setting"
            }

            2 -> "keep_alive_setting"
            else -> ""
        }

        val tracker = AppServices.getAnalyticsTracker()
        val context = BDApplication.instance.applicationContext

        val scanValue = boolToOnOff(Scanner.getInstance().scanStorageStatus)
        val scanResultValue = Scanner.getInstance().hasStoragePermission()
        // Without storage permission the value is OFF_no_permissions, whatever the stored scan
        // status is.
        tracker.trackSetting("malware_scanner", "scan_storage", if (scanResultValue)
            scanValue
        else
            "OFF_no_permissions"
        , flowIdString)

        tracker.trackSetting("malware_scanner", "upload_apks_to_cloud", boolToOnOff(Scanner.getInstance().uploadStatus), flowIdString)
        tracker.trackSetting("vpn", "vpn_quick_access", boolToOnOff(AppServices.getSettings().isVpnQuickAccessEnabled()), flowIdString)

        val vpnOpenWifiWarning = AppServices.getSettings().isOpenWifiWarningEnabled()
        val vpnOpenWifiWarningOff = boolToOnOff(vpnOpenWifiWarning)
        var vpnOpenWifiWarningValue = vpnOpenWifiWarningOff
        if (vpnOpenWifiWarning && !isFeatureDisabled()) {
            vpnOpenWifiWarningValue = "ON_no_permissions"
        }
        tracker.trackSetting("vpn", "vpn_open_wifi_warning", vpnOpenWifiWarningValue, flowIdString)

        // Web protection carries _missing_accessibility when the accessibility service is off. The
        // accessibility state is also sent as its own entry right after.
        val vpState = FentaRelState.getInstance().isEnabled()
        val accessibilityEnabled = BdAccessibilityService.isAccessibilitySettingsOn(BDApplication.instance)
        val resultValue = boolToOnOff(vpState)
        var fentaRelValue = resultValue
        if (!accessibilityEnabled) {
            fentaRelValue += "_missing_accessibility"
        }
        tracker.trackSetting("web_protection", "web_protection", fentaRelValue, flowIdString)
        tracker.trackSetting("web_protection", "accessibility_state", boolToOnOff(accessibilityEnabled), flowIdString)
        tracker.trackSetting("web_protection", "show_banking_website_notif", boolToOnOff(AppServices.getSettings().isBankingNotificationEnabled()), flowIdString)

        reportZenlaVex(flowIdString)

        tracker.trackSetting("account_privacy", "notif_accounts_scan_completed", boolToOnOff(AppServices.getSettings().isAccountScanNotificationEnabled()), flowIdString)
        tracker.trackSetting("reports", "receive_new_reports_notification", boolToOnOff(StatsLogger.isNotificationsEnabled(context)), flowIdString)
        tracker.trackSetting("reports", "send_anonymous_reports", boolToOnOff(AppServices.getSettings().isAnonymousReportsEnabled()), flowIdString)

        // Gates the anti-theft suffixes below. Unlike reportAntiTheft, these values are sent even
        // when the feature cannot be used.
        val antiTheftState = PermissionStates.canUseFeature()
        // locate device
        val locateDeviceEnabled = PermissionStates.isStateThreeOk()
        // _no_permissions is added only when the action is ON but the feature cannot be used; an
        // OFF action stays plain OFF.
        boolToOnOff(locateDeviceEnabled).let { locateDevice ->
            val locateDeviceValue: String = if (!antiTheftState && locateDeviceEnabled) {
                // set no permissions flag only if state 3 is on
                locateDevice + "_no_permissions"
            } else {
                locateDevice
            }
            tracker.trackSetting("anti_theft", "anti_theft_remote_locate_device", locateDeviceValue, flowIdString)
        }

        // protect settings
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            // With the feature usable, an activated state reports the literal ON regardless of the
            // stored protect-settings flag, and otherwise e.g. OFF_no_pin_set. Without the feature
            // the value is e.g. ON_no_permissions. Below API level 30 the whole entry is skipped.
            var antiTheftValue: String = boolToOnOff(AppServices.getSettings().isProtectSettingsEnabled())
            if (antiTheftState) {
                antiTheftValue = if (SharedUtils.isActivated()) {
                    "ON"
                } else {
                    antiTheftValue + "_no_pin_set"
                }
            } else {
                antiTheftValue = antiTheftValue + "_no_permissions"
            }
            tracker.trackSetting("anti_theft", "anti_theft_protect_settings_device", antiTheftValue, flowIdString)
        }

        // lock device
        val lockDeviceEnabled = PermissionStates.isStateFiveOk()
        // Examples: feature unusable and lock ON give ON_no_permissions, and the device lock is
        // never checked. Feature usable, lock ON and no device lock give ON_no_device_lock.
        // Feature usable with a device lock gives the plain state.
        boolToOnOff(lockDeviceEnabled).let { locateDevice ->
            var locateDeviceValue = if (!antiTheftState && lockDeviceEnabled) {
                // set no permissions flag only if state 5 is on
                locateDevice + "_no_permissions"
            } else {
                locateDevice
            }
            // a missing device lock is only reported when the feature can be used
            locateDeviceValue = if (!antiTheftState || !DeviceLockChecker.isDeviceLockMissing(context)) {
                locateDeviceValue
            } else
                locateDevice + "_no_device_lock"

            tracker.trackSetting("anti_theft", "anti_theft_remote_lock_device", locateDeviceValue, flowIdString)
        }

        //wipe device
        val wipeDeviceEnabled = PermissionStates.isStateSixOk()
        // Wipe follows the same no-permissions rule as locate, with no device-lock check.
        boolToOnOff(wipeDeviceEnabled).let { locateDevice ->
            val locateDeviceValue = if (!antiTheftState && wipeDeviceEnabled) {
                locateDevice + "_no_permissions"
            } else {
                locateDevice
            }
            tracker.trackSetting("anti_theft", "anti_theft_remote_wipe_device", locateDeviceValue, flowIdString)
        }

        val photoManager = AppServices.getPhotoManager()
        var canCaptureDeviceValue = boolToOnOff(photoManager.canCapture(PhotoManager.PhotoSource.DEVICE))
        // The hardware check wins over the permission check, so at most one suffix is added. For
        // example, no front camera gives OFF_no_hardware even if camera permission is also
        // missing.
        if (!photoManager.hasFrontCamera()) {
            canCaptureDeviceValue = "${canCaptureDeviceValue}_no_hardware"
        } else if (!photoManager.hasCameraPermission()) {
            canCaptureDeviceValue = "${canCaptureDeviceValue}_no_permissions"
        }
        tracker.trackSetting("anti_theft", "anti_theft_snap_photo", canCaptureDeviceValue, flowIdString)


        // appLockValue is reused for the smart unlock entry further down, where it is reassigned
        // rather than carried over.
        var appLockValue = boolToOnOff(AppServices.getAppLockManager().appLock.hasLockedApps())
        val canProtectAppLock = AppServices.getAppLockManager().canProtect()
        appLockValue = if (!canProtectAppLock) {
            "${appLockValue}_no_permissions"
        } else {
            appLockValue
        }

        tracker.trackSetting("app_lock", "app_lock", appLockValue, flowIdString)

        //using biometrics only if supported
        val biometricManager: BiometricManager = BiometricManager.from(context)
        val biometricCanAuthenticate: Int = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)

        // When BIOMETRIC_WEAK authentication is not available, the biometrics entry is omitted
        // entirely rather than sent as OFF.
        if (biometricCanAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            tracker.trackSetting(
                "app_lock",
                "app_lock_use_biometrics",
                boolToOnOff(AppServices.getAppLockManager().isTcwActive),
                flowIdString
            )
        }

        tracker.trackSetting("app_lock", "app_lock_use_random_keyboard", boolToOnOff(AppServices.getAppLockManager().isUusl), flowIdString)
        tracker.trackSetting("app_lock", "applock_sensitive_app_notification", boolToOnOff(AppServices.getAppLockManager().isAutoUnlock), flowIdString)

        var lockModeValue: String

        // Same mapping as lockModeName; any mode outside the three listed is reported as
        // unknown_lockmode.
        when (AppServices.getAppLockManager().lockModeValue) {
            LockMode.EVERYTIME -> lockModeValue = "everytime"
            LockMode.BRIEF_EXIT -> lockModeValue = "brief_exit"
            LockMode.UNTIL_SCREEN_LOCK -> lockModeValue = "until_screen_lock"
            else -> lockModeValue = "unknown_lockmode"
        }

        tracker.trackSetting("app_lock", "app_lock_lockmode", lockModeValue, flowIdString)

        appLockValue = boolToOnOff(AppServices.getAppLockManager().isTcwEnabled)
        appLockValue = if (!isFeatureDisabled()) {
            "${appLockValue}_no_permissions"
        } else {
            appLockValue
        }

        tracker.trackSetting("app_lock", "app_lock_smart_unlock", appLockValue, flowIdString)


        // The app lock photo value uses the APPLOCK source with the same hardware-then-permission
        // suffix order as the anti-theft photo value.
        canCaptureDeviceValue = boolToOnOff(photoManager.canCapture(PhotoManager.PhotoSource.APPLOCK))
        if (!photoManager.hasFrontCamera()) {
            canCaptureDeviceValue = "${canCaptureDeviceValue}_no_hardware"
        } else if (!photoManager.hasCameraPermission()) {
            canCaptureDeviceValue = "${canCaptureDeviceValue}_no_permissions"
        }
        tracker.trackSetting("app_lock", "applock_snap_photo", canCaptureDeviceValue, flowIdString)
        tracker.trackSetting("snap_photo", "snap_photo_upload_photos", boolToOnOff(photoManager.isIntruderEnabled()), flowIdString)

        // canScheduleExactAlarms exists only from API level 31, so older devices send no entry.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            tracker.trackSetting("reports", "schedule_alarms_permission", boolToOnOff(alarmManager.canScheduleExactAlarms()), flowIdString)
        }

        // With no wear device connected, the range setting is replaced by the wear_not_connected
        // marker.
        if (AppServices.getSettings().isWearConnected()) {
            tracker.trackSetting("wear", "wear_range_warning", boolToOnOff(AppServices.getSettings().isWearRangeWarningEnabled()), flowIdString)
        } else {
            tracker.trackSetting("wear", "wear_range_warning", "wear_not_connected", flowIdString)
        }

        // The theme the app applies (AppCompatDelegate's night mode).
        val darkModeString: String = ThemeChooserDialog.getThemeName(AppCompatDelegate.getDefaultNightMode())
        AnalyticsTracker.getInstance().trackSetting("settings", "theme", darkModeString, flowIdString)

        // getAppStandbyBucket needs API level 28. A null UsageStatsManager or any unlisted bucket
        // value falls through to unknown.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val usageStatsManager = BDApplication.instance
                    .getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
            val bucket = usageStatsManager?.getAppStandbyBucket()
            var bucketName: String
            when (bucket) {
                UsageStatsManager.STANDBY_BUCKET_ACTIVE -> bucketName = "active"
                UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> bucketName = "working_set"
                UsageStatsManager.STANDBY_BUCKET_FREQUENT -> bucketName = "frequent"
                UsageStatsManager.STANDBY_BUCKET_RARE -> bucketName = "rare"
                UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> bucketName = "restricted"
                else -> bucketName = "unknown"
            }
            AnalyticsTracker.getInstance().trackSetting("other", "app_standby_buckets", bucketName, flowIdString)
        }

        // Called once, after every entry of this pass has been handed to the tracker.
        tracker.flush()
    }

    /**
     * Sends only when the anti-theft feature is usable and camera permission is granted, pairing
     * the DEVICE capture state with its _no_permissions variant.
     */
    fun reportSnapPhotoPermission() {
        val photoManager = AppServices.getPhotoManager()

        if (PermissionStates.canUseFeature() && photoManager.hasCameraPermission()) {
            val canCaptureDeviceOff = boolToOnOff(photoManager.canCapture(PhotoManager.PhotoSource.DEVICE))
            AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_snap_photo", canCaptureDeviceOff, canCaptureDeviceOff + "_no_permissions")
        }
    }

    /**
     * Both entry points share the interval throttle and timestamp, so whichever runs first within
     * an interval blocks the other.
     */
    fun reportInitialSetting() = sendPeriodicReport(1)
    fun reportKeepAlive() = sendPeriodicReport(2)

    /**
     * Unknown steps fall back to their number as text, e.g. 4 gives "4".
     */
    fun stepNameOf(step: Int): String =
        when (step) {
            1 -> "subscription_step"
            2 -> "web_security_step"
            3 -> "malware_scanner_step"
            else -> step.toString()
        }

    /**
     * True whenever PermissionStates.isStateSevenOk() is false.
     */
    fun isFeatureDisabled(): Boolean = !PermissionStates.isStateSevenOk()

    /**
     * Only 0 and 1 are mapped; any other value, e.g. 2 or -1, gives unknown.
     */
    @JvmStatic
    fun intToOnOff(value: Int): String {
        return when (value) {
            0 -> "OFF"
            1 -> "ON"
            else -> "unknown"
        }
    }

    @JvmStatic
    fun lockModeName(lockMode: LockMode): String {
        return when (lockMode) {
            LockMode.EVERYTIME -> "everytime"
            LockMode.BRIEF_EXIT -> "brief_exit"
            LockMode.UNTIL_SCREEN_LOCK -> "until_screen_lock"
            else -> "unknown_lockmode"
        }
    }

    @JvmStatic
    fun boolToOnOff(value: Boolean): String {
        return if (value) "ON" else "OFF"
    }
}
