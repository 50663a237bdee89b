/*
 * Decides whether a factory reset may be started and starts one through the DevicePolicyManager
 * held by SettingsManager2. isWipeAllowed combines the user restrictions of the EvroVioProvider
 * context with the device admin state. wipeDevice issues the wipe, and on SecurityException it
 * sends a report with device owner and active admins through the configured crash reporter.
 */
package com.lantavia.antitheft.sdk

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.os.UserManager
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import app.evrovio.logging.EvroVioLogger

object WipeManager {

    /**
     * Joins the active admin component names with commas and falls back to "Unknown!" when the
     * manager or its list is null.
     */
    private fun getActiveAdminsSummary(): String =
        SettingsManager2.getInstance().devicePolicyManager?.activeAdmins?.joinToString(", ") ?: "Unknown!"

    /**
     * The role-holder query is only made from API 33 up; below that a fixed text is logged
     * instead.
     */
    private fun getDeviceOwner(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        SettingsManager2.getInstance().devicePolicyManager?.devicePolicyManagementRoleHolderPackage ?: "Unknown!"
    } else {
        "OS version below api 33!"
    }

    private fun reportWipeError(message: String) {
        (EvroVioProvider.getConfig()?.crashReporter)?.apply {
            EvroVioLogger.logDebugWithTag("WipeManager", "Reported to crashlytics: $message")
            log("Error message: $message")
            log("Device owner: ${getDeviceOwner()}")
            log("Active admins: ${getActiveAdminsSummary()}")
            report(Throwable("Wipe issue"))
        }
    }

    fun isWipeAllowed(): Boolean {
        val context = EvroVioProvider.getContext() ?: return false
        val userRestrictions = (context.getSystemService(Context.USER_SERVICE) as UserManager?)?.userRestrictions
            ?: return false

        val noFactoryReset = userRestrictions.getBoolean(UserManager.DISALLOW_FACTORY_RESET)
        // True only when device admin is active and DISALLOW_FACTORY_RESET is unset; a missing
        // context, user service or manager gives false.
        return SettingsManager2.getInstance()?.let { it.isDeviceAdminActive() && !noFactoryReset } ?: false
    }


    fun wipeDevice(): Boolean {
        return try {
            // A null manager returns false without calling wipeData; WIPE_EXTERNAL_STORAGE also
            // clears external storage.
            SettingsManager2.getInstance().devicePolicyManager?.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE)
                ?: return false
            true
        } catch (e: SecurityException) {
            val message = e.message
            reportWipeError(message ?: "Unknown error message. This is a default message.")
            false
        }
    }
}
