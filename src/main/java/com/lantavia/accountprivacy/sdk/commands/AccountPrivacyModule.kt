/*
 * Module entry point for account privacy. init() logs a debug line and then registers
 * CommandsHandlerImpl's module listener.
 */
package com.lantavia.accountprivacy.sdk.commands

import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.Module

class AccountPrivacyModule : Module() {

    override fun init() {
        EvroVioLogger.logDebugWithTag(
            tag = "AccountPrivacyModule",
            message = "Module is initialized"
        )
        CommandsHandlerImpl.apply {
            registerModuleListener()
        }
    }
}
