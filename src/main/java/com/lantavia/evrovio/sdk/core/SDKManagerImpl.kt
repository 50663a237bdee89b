/*
 * Checks and runs Commands. sendCommand first calls canSendCommand, which checks in order that
 * method-call logging is on, that a Connect account is logged in, and that a network is connected
 * when the command needs one. Any failure is reported through the command's error callback.
 * Passing every check also refreshes FeaturesManager's feature state before the command runs.
 * getSubscriptionFeatures returns the locally computed features when isBdProduct is true and the
 * cloud list for the configured app id otherwise.
 */
package com.lantavia.evrovio.sdk.core

import app.evrovio.logging.EvroVioLogger
import app.evrovio.logging.LogSettings
import app.events2.EventDispatcher
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.shared.BDUtils
import com.bd.android.shared.logging.FileLogging
import com.lantavia.evrovio.sdk.cloudcomm.ACCOUNT
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi
import com.lantavia.evrovio.sdk.cloudcomm.WrongCredentialsReason

internal class SDKManagerImpl: SDKManager{

    override fun canSendCommand(cmd: Commands): Boolean {
        // Check if logger is enabled
        val isSdkInit = LogSettings.isMethodCallLoggingEnabled
        if (!isSdkInit) {
            cmd.sendCallbackError(EvroVioResponseError.InvalidConfiguration.Builder)
            EvroVioLogger.logVerbose("SDK not initialized. Cannot send command: $cmd")
            return false
        }

        // Check if logged in
        if (!ConnectAccountUtils.isLoggedIn()) {
            cmd.sendCallbackError(EvroVioResponseError.NotLoggedIn)
            EvroVioLogger.logVerbose("Not logged in. Disabling all.")
            EventDispatcher.dispatch(ACCOUNT.EVT_WRONG_CREDENTIALS(WrongCredentialsReason.LOGOUT))
            FeaturesManager.clearFeatures()
            return false
        }

        // Check if the command requires internet but internet can't be found
        EvroVioProvider.context?.let { context ->
            if (cmd.internetRequired && !BDUtils.isNetworkConnected(context)) {
                cmd.sendCallbackError(EvroVioResponseError.Server(ServerError.NoInternet))
                return false
            }
        }
        // Runs only after every check passes, so listeners may receive onFeaturesUpdated before
        // execute() is called.
        FeaturesManager.updateFeaturesState()
        return true
    }

    override fun getSubscriptionFeatures(): List<String> {
        val isBdProduct = EvroVioProvider.isBdProduct

        if (isBdProduct) {
            return FeaturesManager.getFeatures().toList()
        } else {
            // A null appId and a null feature list both fall through to the empty list below.
            EvroVioProvider.appId?.let { appId->
                SubscriptionApi.getSubscriptionFeatures(appId)?.let { features->
                    return features
                }
            }
        }
        return emptyList()
    }

    override fun sendCommand(cmd: Commands) {
        // Check required conditions and return if needed
        if (!canSendCommand(cmd)) {
            EvroVioLogger.logVerbose("Cannot send command: $cmd")
            return
        }

        // Log if the module is not set
        if (!cmd.isModuleSet()) {
            EvroVioLogger.logError("Module is not set for command: $cmd")
            FileLogging.logToFile("Module is not set for command: ${cmd.commandName}")
        }

        // Send command
        FileLogging.logToFile("Sending command: ${cmd.commandName}")
        cmd.execute()
    }
}
