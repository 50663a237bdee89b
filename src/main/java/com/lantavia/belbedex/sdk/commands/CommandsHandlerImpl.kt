/*
 * A singleton routes CHAT_PROTECTION commands to BelbeDexService and switches that service on or
 * off when the host's feature set changes. Each command runs the same way: a synchronous service
 * call, `cmd.log` on the result, then the command's callback with that same response, all on the
 * calling thread. ModulesManager drives the state side through `moduleListener`, which
 * `registerModuleListener` installs. The listener compares incoming features against
 * `EvroVioSettings.belbeDexState` and keeps that flag in step with the service. `initialize` needs
 * an application context from EvroVioProvider and is the only place that sets the initialized
 * flag.
 */
package com.lantavia.belbedex.sdk.commands

import daltefen.BelbeDexService
import daltefen.BelbeDexSettings
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import app.evrovio.logging.EvroVioLogger
import db.ConfigSender

object CommandsHandlerImpl : CommandsHandler {
    /**
     * Becomes true once `initialize` finds a context, even when it skips
     * `BelbeDexService.initialize`; no code here resets it to false.
     */
    private var isModuleInitialized = false

    /**
     * ModulesManager calls this listener only after `registerModuleListener` has run; until then
     * feature updates and dispose do not reach this module.
     */
    private val moduleListener = object : ModulesManager.ModuleListener {
        override fun getSdkVersion(): String {
            // A fixed string handed back to ModulesManager, independent of any runtime state.
            return "BelbeDexSDK: 2.1.50"
        }

        // Stops the service with the same `true` flag as an explicit stop command, then clears
        // settings and finally the service state.
        override fun dispose() {
            BelbeDexService.stop(true)
            BelbeDexSettings.clearSettings()
            BelbeDexService.clearState()
        }

        // The feature counts as on only when the set holds exactly "chat_protection", and nothing
        // happens unless that differs from the stored flag, so repeated identical updates are
        // no-ops. Example: stored false and features {"chat_protection"} stores true, then
        // `start()` if `migrateLegacyState()` returns true, otherwise `stop(true)`. Stored true
        // and an empty set stores false and calls `stop(false)`.
        override fun onFeaturesUpdated(features: Set<String>) {
            val isFeatureOn = features.contains("chat_protection")
            EvroVioLogger.logDebugWithTag("CHAT_PROTECTION", "onFeaturesUpdated: $features ; EvroVioSettings.getBelbeDexState()=${EvroVioSettings.belbeDexState}")
            if (isFeatureOn != EvroVioSettings.belbeDexState) {
                // The flag is written before the service call, so it stays true even when
                // `migrateLegacyState()` fails and the service is stopped.
                EvroVioSettings.belbeDexState = isFeatureOn
                if (isFeatureOn) {
                    if (BelbeDexSettings.migrateLegacyState()) {
                        BelbeDexService.start()
                    } else {
                        BelbeDexService.stop(true)
                    }
                } else {
                    BelbeDexService.stop(false)
                }
            }
        }
    }

    fun initialize() {
        // Without a context the method returns early and `isModuleInitialized` keeps its previous
        // value.
        val applicationContext = EvroVioProvider.getContext()?.applicationContext ?: return

        // The service is initialized only while `ConfigSender.isSent()` reports false.
        if (!ConfigSender.isSent()) {
            BelbeDexService.initialize(applicationContext)
        }

        isModuleInitialized = true
    }

    fun isModuleInitialized(): Boolean {
        return isModuleInitialized
    }

    /**
     * Each call passes the same listener instance to ModulesManager.
     */
    fun registerModuleListener() {
        ModulesManager.registerListener(moduleListener)
    }

    /**
     * Each command subtype goes to its matching method, which performs the call and answers
     * through that command's callback.
     */
    override fun sendBelbeDexCommand(cmd: CHAT_PROTECTION<*>) {
        when (cmd) {
            is CHAT_PROTECTION.CMD_IS_AVAILABLE -> {
                sendIsAvailableCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_GET_MISSING_PERMISSIONS -> {
                sendGetMissingPermissionsCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_START -> {
                sendStartCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_STOP -> {
                sendStopCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_IS_FEATURE_ON -> {
                sendIsFeatureOnCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_ADD_EXCEPTION -> {
                sendAddExceptionCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_REMOVE_EXCEPTION -> {
                sendRemoveExceptionCommand(cmd)
            }
            is CHAT_PROTECTION.CMD_GET_EXCEPTIONS -> {
                sendGetExceptionsCommand(cmd)
            }
        }
    }

    /**
     * The response object passes unchanged to both `cmd.log` and the callback, so the logged value
     * and the delivered value are identical.
     */
    override fun sendIsAvailableCommand(cmd: CHAT_PROTECTION.CMD_IS_AVAILABLE) {
        val callback = cmd.callback
        val isAvailable: EvroVioResponse<Boolean, BelbeDexError> = BelbeDexService.isAvailable()
        cmd.log(isAvailable)
        callback.invoke(isAvailable)
    }

    override fun sendGetMissingPermissionsCommand(cmd: CHAT_PROTECTION.CMD_GET_MISSING_PERMISSIONS) {
        val callback = cmd.callback
        val getMissingPermissions: EvroVioResponse<List<BelbeDexPermission>, BelbeDexError> = BelbeDexService.getMissingPermissions()
        cmd.log(getMissingPermissions)
        callback.invoke(getMissingPermissions)
    }

    override fun sendStartCommand(cmd: CHAT_PROTECTION.CMD_START) {
        val callback = cmd.callback
        val start = BelbeDexService.start()
        cmd.log(start)
        callback.invoke(start)
    }

    override fun sendStopCommand(cmd: CHAT_PROTECTION.CMD_STOP) {
        val callback = cmd.callback
        // Uses `stop(true)`, as dispose does, whereas turning the feature off from the listener
        // uses `stop(false)`.
        val stop = BelbeDexService.stop(true)
        cmd.log(stop)
        callback.invoke(stop)
    }

    override fun sendIsFeatureOnCommand(cmd: CHAT_PROTECTION.CMD_IS_FEATURE_ON) {
        val callback = cmd.callback
        // Answers with migrateLegacyState() rather than EvroVioSettings.belbeDexState, and
        // always as Success, so no error reaches the callback.
        val isFeatureOn = EvroVioResponse.Success(BelbeDexSettings.migrateLegacyState())
        cmd.log(isFeatureOn)
        callback.invoke(isFeatureOn)
    }

    override fun sendAddExceptionCommand(cmd: CHAT_PROTECTION.CMD_ADD_EXCEPTION) {
        val callback = cmd.callback
        // The command's url goes to the service as given; removal and listing follow the same
        // pattern.
        val addException: EvroVioResponse<Unit, BelbeDexError> = BelbeDexService.addException(cmd.url)
        cmd.log(addException)
        callback.invoke(addException)
    }

    override fun sendRemoveExceptionCommand(cmd: CHAT_PROTECTION.CMD_REMOVE_EXCEPTION) {
        val callback = cmd.callback
        val removeException: EvroVioResponse<Unit, BelbeDexError> = BelbeDexService.removeException(cmd.url)
        cmd.log(removeException)
        callback.invoke(removeException)
    }

    override fun sendGetExceptionsCommand(cmd: CHAT_PROTECTION.CMD_GET_EXCEPTIONS) {
        val callback = cmd.callback
        val getExceptions: EvroVioResponse<List<String>, BelbeDexError> = BelbeDexService.getExceptions()
        cmd.log(getExceptions)
        callback.invoke(getExceptions)
    }
}
