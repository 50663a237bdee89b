/*
 * Carries out the app-anomaly commands and keeps alerting in step with the features reported by
 * ModulesManager. sendAppAnomalyCommand picks a handler by command subclass. Each handler gets a
 * response from AppAnomalyManager or AppAnomalySettingsStore, logs it on the command, then passes
 * it to the command's callback. registerModuleListener must run before commands are accepted,
 * because APP_ANOMALY.isModuleSet reads isModuleInitialized.
 */
package com.lantavia.appanomaly.sdk.commands

import app.anomaly2.AppAnomalyManager
import app.anomaly2.AppAnomalySettingsStore
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import app.lambada.PermissionUtils

internal object CommandsHandlerImpl : CommandsHandler {
    override fun sendAppAnomalyCommand(cmd: APP_ANOMALY<*>) {
        // A command that matches no branch, such as a bare APP_ANOMALY instance, falls into else,
        // and its callback is never invoked.
        when (cmd) {
            is APP_ANOMALY.CMD_IS_AVAILABLE -> isAvailable(cmd)
            is APP_ANOMALY.CMD_DISABLE -> disable(cmd)
            is APP_ANOMALY.CMD_ENABLE -> enable(cmd)
            is APP_ANOMALY.CMD_GET_MISSING_PERMISSIONS -> getMissingPermissions(cmd)
            is APP_ANOMALY.CMD_IS_FEATURE_ON -> isFeatureOn(cmd)
            is APP_ANOMALY.CMD_ADD_EXCEPTION -> addException(cmd)
            is APP_ANOMALY.CMD_REMOVE_EXCEPTION -> removeException(cmd)
            is APP_ANOMALY.CMD_GET_EXCEPTIONS -> getExceptions(cmd)
            else -> { }
        }
    }

    override fun isAvailable(cmd: APP_ANOMALY.CMD_IS_AVAILABLE) {
        // The result is wrapped in Success here because isSupported yields a plain Boolean, while
        // the manager calls in the other handlers already return full responses.
        val response = EvroVioResponse.Success(AppAnomalyManager.isSupported())
        cmd.log(response)
        cmd.callback(response)
    }

    override fun getMissingPermissions(cmd: APP_ANOMALY.CMD_GET_MISSING_PERMISSIONS) {
        val response = AppAnomalyManager.getMissingPermissions()
        cmd.log(response)
        cmd.callback(response)
    }

    override fun enable(cmd: APP_ANOMALY.CMD_ENABLE) {
        val response = AppAnomalyManager.enableBehaviorAlerting()
        cmd.log(response)
        cmd.callback(response)
    }

    override fun disable(cmd: APP_ANOMALY.CMD_DISABLE) {
        // Passes true for bUpdateUserPref, as dispose does, whereas the listener passes false when
        // the feature is withdrawn.
        val response = AppAnomalyManager.disableBehaviorAlerting(true)
        cmd.log(response)
        cmd.callback(response)
    }

    override fun isFeatureOn(cmd: APP_ANOMALY.CMD_IS_FEATURE_ON) {
        // Reports the stored setting from AppAnomalySettingsStore rather than asking
        // AppAnomalyManager.
        val response = EvroVioResponse.Success(AppAnomalySettingsStore.isFeatureEnabled())
        cmd.log(response)
        cmd.callback(response)
    }

    override fun addException(cmd: APP_ANOMALY.CMD_ADD_EXCEPTION) {
        val response = AppAnomalyManager.ignorePackage(cmd.packageName)
        cmd.log(response)
        cmd.callback(response)
    }

    override fun removeException(cmd: APP_ANOMALY.CMD_REMOVE_EXCEPTION) {
        val response = AppAnomalyManager.unignorePackage(cmd.packageName)
        cmd.log(response)
        cmd.callback(response)
    }

    override fun getExceptions(cmd: APP_ANOMALY.CMD_GET_EXCEPTIONS) {
        val response = AppAnomalyManager.getExcludedPackages()
        cmd.log(response)
        cmd.callback(response)
    }


    /**
     * Reacts to feature-set updates and to module disposal, and reports the SDK version string.
     */
    private val moduleListener = object : ModulesManager.ModuleListener {
        override fun onFeaturesUpdated(features: Set<String>) {
            val isEnabled = features.contains("app_anomaly")
            // Acts only when the presence of "app_anomaly" differs from
            // EvroVioSettings.appAnomalyState, so repeated updates with the same set do nothing.
            // For example, if the state is false and the features are {"app_anomaly"}, the state
            // becomes true and the stored setting decides between enabling and disabling.
            if (isEnabled != EvroVioSettings.appAnomalyState) {
                EvroVioSettings.appAnomalyState = isEnabled
                if (isEnabled) {
                    if (AppAnomalySettingsStore.isFeatureEnabled()) {
                        AppAnomalyManager.enableBehaviorAlerting()
                    } else {
                        // The feature is granted but the stored setting is off, so alerting is
                        // disabled with bUpdateUserPref set to true.
                        AppAnomalyManager.disableBehaviorAlerting(bUpdateUserPref = true)
                    }
                } else {
                    // The feature was withdrawn, so alerting stops with bUpdateUserPref set to
                    // false, unlike CMD_DISABLE and dispose.
                    AppAnomalyManager.disableBehaviorAlerting(bUpdateUserPref = false)
                }
            }
        }

        // Stops alerting, clears the stored settings, then removes the behavioural-detection
        // exceptions, in that order.
        override fun dispose() {
            AppAnomalyManager.disableBehaviorAlerting(bUpdateUserPref = true)
            AppAnomalySettingsStore.clearSettings()
            clearBehavioralDetectionExceptions()
        }

        override fun getSdkVersion(): String {
            return "AppAnomalySDK: 2.1.45"
        }
    }

    /**
     * Does nothing when EvroVioProvider.context is null.
     */
    fun clearBehavioralDetectionExceptions() {
        EvroVioProvider.context?.let {
            PermissionUtils.clearExceptions(it)
        }
    }

    /**
     * Set only by registerModuleListener, and never reset in this object.
     */
    var isModuleInitialized = false
        private set

    fun registerModuleListener() {
        ModulesManager.registerListener(moduleListener)
        // The flag is raised only after the listener is registered, so isModuleSet cannot report
        // true before feature updates can reach it.
        isModuleInitialized = true
    }

    fun initialize() {
        // Runs only when an application context is available. When PermissionUtils.isGranted() is
        // false, it calls hasForegroundNotification with that context.
        EvroVioProvider.context?.applicationContext?.let { ctx ->
            if (!PermissionUtils.isGranted()) {
                AppAnomalyManager.hasForegroundNotification(ctx)
            }
        }
    }
}
