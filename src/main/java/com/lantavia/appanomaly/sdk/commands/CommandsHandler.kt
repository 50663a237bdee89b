/*
 * Declares one dispatch entry point and one handler for each app-anomaly command subclass.
 * CommandsHandlerImpl implements it, and sendAppAnomalyCommand routes each command to its matching
 * handler.
 */
package com.lantavia.appanomaly.sdk.commands

internal interface CommandsHandler {
    fun sendAppAnomalyCommand(cmd: APP_ANOMALY<*>)
    fun isAvailable(cmd: APP_ANOMALY.CMD_IS_AVAILABLE)
    fun getMissingPermissions(cmd: APP_ANOMALY.CMD_GET_MISSING_PERMISSIONS)
    fun enable(cmd: APP_ANOMALY.CMD_ENABLE)
    fun disable(cmd: APP_ANOMALY.CMD_DISABLE)
    fun isFeatureOn(cmd: APP_ANOMALY.CMD_IS_FEATURE_ON)
    fun addException(cmd: APP_ANOMALY.CMD_ADD_EXCEPTION)
    fun removeException(cmd: APP_ANOMALY.CMD_REMOVE_EXCEPTION)
    fun getExceptions(cmd: APP_ANOMALY.CMD_GET_EXCEPTIONS)
}
