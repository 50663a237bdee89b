/*
 * Runs SCAM_ALERT commands and keeps the "scam_alert" feature in step with the feature set
 * reported by ModulesManager. The module listener stores each change of that feature's state in
 * EvroVioSettings. When the feature turns on, it sets up or refreshes sensors and registers
 * alerts; when it turns off, it disables both protections and unregisters alerts.
 * sendZenlaVexCommand routes each command to a typed handler, which builds an EvroVioResponse and
 * passes it to cmd.log and then cmd.callback; sensors are refreshed afterwards. Feature updates
 * only arrive after registerModuleListener has been called.
 */
package com.lantavia.zenlavex.sdk.commands

import status.FeatureState
import status.FeatureType
import status.StatusBuilder
import android.content.Context
import android.content.pm.PackageManager
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import db.ConfigSender
import zenlavex.ZenlaVexManager
import zenlavex.ZenlaVexSettings2 as ZenlaVexSettings

internal object CommandsHandlerImpl : CommandsHandler {
    /**
     * Becomes true once registerModuleListener has added the listener; only this object can set
     * it, and nothing here resets it to false.
     */
    var isModuleInitialized = false
        private set

    private val moduleListener = object : ModulesManager.ModuleListener {
        override fun onFeaturesUpdated(features: Set<String>) {
            // The feature counts as enabled only if the set holds the exact string "scam_alert".
            // An update that leaves the enabled state equal to the stored zenlaVexState does
            // nothing.
            val isFeatureEnabled = features.contains("scam_alert")

            if (isFeatureEnabled != EvroVioSettings.zenlaVexState) {
                // Returns before the new state is stored, so if no context is available, a later
                // update carrying the same set will attempt the change again.
                val context = EvroVioProvider.getContext()?.applicationContext ?: return

                EvroVioSettings.zenlaVexState = isFeatureEnabled

                if (isFeatureEnabled) {
                    // When unconfigured, only hasNotificationChannel is called with the
                    // application context; when configured, sensors are reset and the feature
                    // states are applied again.
                    if (!ConfigSender.isConfigured()) {
                        ZenlaVexManager.hasNotificationChannel(context)
                    } else {
                        refreshSensors()
                    }

                    // Alerts are registered on both branches whenever the feature switches on.
                    ZenlaVexManager.registerAlerts()
                } else {
                    disableFeaturesInSDK()
                }
            }
        }

        override fun getSdkVersion(): String {
            return "ZenlaVexSDK: 2.1.54"
        }

        // Disposing turns protections off just as removing the feature does, and it also clears
        // the stored settings.
        override fun dispose() {
            disableFeaturesInSDK()
            ZenlaVexSettings.clearSettings()
        }
    }

    /**
     * Alerts are always unregistered; both feature states are set to DISABLED only when a context
     * exists.
     */
    private fun disableFeaturesInSDK() {
        ZenlaVexManager.unregisterAlerts()

        EvroVioProvider.getContext()?.apply {
            ConfigSender.applyFeatureStates(
                this,
                StatusBuilder()
                    .setFeatureState(FeatureType.SMS_PROTECTION, FeatureState.DISABLED)
                    .setFeatureState(FeatureType.NOTIFICATION_PROTECTION, FeatureState.DISABLED)
            )
        }
    }

    /**
     * Returns an empty list for a null context. Otherwise, a ZenlaVexPermission is added when some
     * missing permission string contains that entry's string form and the app's manifest requests
     * that permission. The break stops the search at the first match, so this loop adds each entry
     * at most once. Missing special permissions are then mapped and appended.
     */
    private fun getMissingPermissions(context: Context?): List<ZenlaVexPermission> {
        return mutableListOf<ZenlaVexPermission>().apply {
            if (context != null) {
                ConfigSender.getMissingPermissions(context).run {
                    for (permission in ZenlaVexPermission.entries) {
                        for (integrationPermission in this) {
                            if (integrationPermission.contains(permission.toString()) &&
                                isPermissionDeclared(context, integrationPermission)
                            ) {
                                add(permission)
                                break
                            }
                        }
                    }
                }

                // map is used only for its side effect, and the list it returns is discarded.
                ConfigSender.getMissingSpecialPermissions(context).map { specialPermission ->
                    getSpecialPermissionsMapping(specialPermission)?.let { add(it) }
                }
            }
        }
    }

    /**
     * Every code other than 0 yields null, and the caller then adds nothing for it.
     */
    private fun getSpecialPermissionsMapping(permission: Int): ZenlaVexPermission? =
        when (permission) {
            // special permission type for notification access
            0 -> {
                ZenlaVexPermission.NOTIFICATION_ACCESS
            }
            else -> null
        }

    /**
     * Returns true only when this app's own package requests exactly this permission string. A
     * null context, a NameNotFoundException or a null requestedPermissions array all give false.
     */
    private fun isPermissionDeclared(context: Context?, permission: String): Boolean {
        context?.let {
            try {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                )
                    .requestedPermissions?.forEach {
                        if (it == permission) {
                            // Because forEach is inline, this return exits isPermissionDeclared
                            // itself and not just the lambda.
                            return true
                        }
                    }
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }

        return false
    }

    /**
     * Resets sensors first and then applies the state built by ZenlaVexManager; without a context
     * it does nothing.
     */
    private fun refreshSensors() {
        EvroVioProvider.getContext()?.apply {
            ConfigSender.resetSensors(this)
            ConfigSender.applyFeatureStates(this, ZenlaVexManager.buildFeatureState())
        }
    }

    /**
     * Does nothing when there is no context or when ConfigSender is already configured.
     */
    fun initialize() {
        val context = EvroVioProvider.getContext()?.applicationContext ?: return

        if (!ConfigSender.isConfigured()) {
            ZenlaVexManager.hasNotificationChannel(context)
        }
    }

    /**
     * The flag is set only after the listener has been registered.
     */
    fun registerModuleListener() {
        ModulesManager.registerListener(moduleListener)
        isModuleInitialized = true
    }

    override fun sendZenlaVexCommand(cmd: SCAM_ALERT<*>) {
        when (cmd) {
            is SCAM_ALERT.CMD_IS_AVAILABLE -> sendIsAvailableCommand(cmd)

            is SCAM_ALERT.CMD_GET_MISSING_PERMISSIONS -> sendGetMissingPermissionsCommand(cmd)

            is SCAM_ALERT.CMD_SET_SMS_SCAN_STATUS -> sendSetSmsScanStatus(cmd)
            is SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS -> sendGetSmsScanStatus(cmd)

            is SCAM_ALERT.CMD_SET_NOTIFICATION_SCAN_STATUS -> sendSetNotificationScanStatus(cmd)
            is SCAM_ALERT.CMD_GET_NOTIFICATION_SCAN_STATUS -> sendGetNotificationScanStatus(cmd)
        }

        // Runs after every command, including read-only queries, once that command's handler has
        // delivered its response.
        refreshSensors()
    }

    override fun sendIsAvailableCommand(cmd: SCAM_ALERT.CMD_IS_AVAILABLE) {
        // The success response comes from ZenlaVexManager and is logged before the callback
        // receives it.
        ZenlaVexManager.createSuccessResponse().apply {
            cmd.log(this)
            cmd.callback(this)
        }
    }

    override fun sendGetMissingPermissionsCommand(cmd: SCAM_ALERT.CMD_GET_MISSING_PERMISSIONS) {
        EvroVioProvider.getContext()?.run {
            // The success payload may be an empty list when nothing is missing.
            EvroVioResponse.Success(getMissingPermissions(this)).run {
                cmd.log(this)
                cmd.callback(this)
            }

            // Returning here skips the error path below, which is reached only when there is no
            // context.
            return
        }

        EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context).run {
            cmd.log(this)
            cmd.callback(this)
        }
    }

    override fun sendSetSmsScanStatus(cmd: SCAM_ALERT.CMD_SET_SMS_SCAN_STATUS) {
        // Stores the status and then replies with Success(Unit); the reply does not echo back the
        // stored value.
        ZenlaVexSettings.setSmsScanStatus(cmd.status)
        EvroVioResponse.Success(Unit).run {
            cmd.log(this)
            cmd.callback(this)
        }
    }

    override fun sendGetSmsScanStatus(cmd: SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS) {
        // Replies with whatever value is currently stored, not with anything taken from the
        // command.
        EvroVioResponse.Success(ZenlaVexSettings.getSmsScanStatus()).run {
            cmd.log(this)
            cmd.callback(this)
        }
    }

    override fun sendSetNotificationScanStatus(cmd: SCAM_ALERT.CMD_SET_NOTIFICATION_SCAN_STATUS) {
        ZenlaVexSettings.setNotificationScanStatus(cmd.status)
        EvroVioResponse.Success(Unit).run {
            cmd.log(this)
            cmd.callback(this)
        }
    }

    override fun sendGetNotificationScanStatus(cmd: SCAM_ALERT.CMD_GET_NOTIFICATION_SCAN_STATUS) {
        EvroVioResponse.Success(ZenlaVexSettings.getNotificationScanStatus()).run {
            cmd.log(this)
            cmd.callback(this)
        }
    }
}
