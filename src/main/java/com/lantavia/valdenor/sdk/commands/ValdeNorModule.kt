/*
 * Entry point for calendar protection: init logs, then calls CommandsHandler.initSDK, the handler
 * that commands are sent through.
 */
package com.lantavia.valdenor.sdk.commands

import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.Module

class ValdeNorModule : Module() {

        override fun init() {
            EvroVioLogger.logDebugWithTag("ValdeNorModule", "Module is initialized")
            CommandsHandler.initSDK()
        }
    }
