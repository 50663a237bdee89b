/*
 * Plugs management in as a Module whose init logs, then calls initManagement on the
 * ManagementController singleton.
 */
package com.lantavia.management.sdk.commands

import com.lantavia.evrovio.sdk.core.Module
import controller.ManagementController
import app.evrovio.Logger

class ManagementModule : Module() {
    override fun init() {
        Logger.debug("ManagementModule", "Module is initialized")
        ManagementController.getInstance().initManagement()
    }
}
