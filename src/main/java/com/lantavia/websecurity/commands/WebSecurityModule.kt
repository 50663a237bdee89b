package com.lantavia.websecurity.commands

import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.Module
import com.lantavia.websecurity.viewmodel.WebSecurityManager

/**
 * The Web Security module of the SDK: on init it sets up Web Security with the SDK's context, so
 * the WEB_SECURITY commands can run.
 */
class WebSecurityModule : Module() {
    override fun init() {
        EvroVioLogger.logDebugWithTag("WebSecurityModule", "Module is initialized")
        EvroVioProvider.getContext()?.let { WebSecurityManager.init(it) }
    }
}
