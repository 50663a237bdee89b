/*
 * Keeps a list of ModuleListener instances and sends each broadcast to them in registration order:
 * generic events, feature updates and dispose. Because the list is a CopyOnWriteArrayList,
 * listeners may register or unregister during a broadcast, and each loop walks the snapshot taken
 * when it starts. registerListener skips a listener that equals one already in the list.
 */
package com.lantavia.evrovio.sdk.core

import app.evrovio.logging.EvroVioLogger
import java.util.concurrent.CopyOnWriteArrayList

object ModulesManager {

    private const val TAG = "ModulesManager"

    sealed class ModulesEvent {
        object SwitchContextComplete : ModulesEvent()
    }

    interface ModuleListener {

        fun eventReceived(data: Any) {}

        fun onFeaturesUpdated(features: Set<String>)

        fun dispose()

        /**
         * Listeners that don't override this report "undefined", so getSDKVersions returns one
         * entry per listener, placeholders included.
         */
        fun getSdkVersion(): String {
            return "undefined"
        }
    }

    private val modulesListeners = CopyOnWriteArrayList<ModuleListener>()

    fun getSDKVersions(): List<String> {
        val versions = ArrayList<String>()
        for (module in modulesListeners) {
            versions.add(module.getSdkVersion())
        }
        return versions
    }

    fun registerListener(listener: ModuleListener) {
        if (modulesListeners.contains(listener)) {
            EvroVioLogger.logDebugWithTag(TAG,"Listener already added")
            return
        }
        modulesListeners.add(listener)
    }

    fun sendDisposeEvent() {
        EvroVioLogger.logDebugWithTag(TAG,"Sending dispose event")
        for (module in modulesListeners) {
            module.dispose()
        }
    }

    fun sendEvent(data: Any) {
        EvroVioLogger.logDebugWithTag(TAG,"Sending event: $data")
        for (module in modulesListeners) {
            module.eventReceived(data)
        }
    }

    fun sendOnFeaturesUpdated(features: Set<String>) {
        EvroVioLogger.logDebugWithTag(TAG,"Sending features: $features")
        for (module in modulesListeners) {
            module.onFeaturesUpdated(features)
        }
    }

    fun unregisterListener(listener: ModuleListener) {
        modulesListeners.remove(listener)
    }
}
