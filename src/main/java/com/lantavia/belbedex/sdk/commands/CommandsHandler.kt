/*
 * Dispatch contract for chat-protection commands. sendBelbeDexCommand accepts any CHAT_PROTECTION
 * command, and each typed send method takes one CMD_ subclass, whose callback expects that
 * command's result type.
 */
package com.lantavia.belbedex.sdk.commands

internal interface CommandsHandler {
    fun sendBelbeDexCommand(cmd: CHAT_PROTECTION<*>)

    fun sendStartCommand(cmd: CHAT_PROTECTION.CMD_START)

    fun sendIsAvailableCommand(cmd: CHAT_PROTECTION.CMD_IS_AVAILABLE)

    fun sendStopCommand(cmd: CHAT_PROTECTION.CMD_STOP)

    fun sendGetMissingPermissionsCommand(cmd: CHAT_PROTECTION.CMD_GET_MISSING_PERMISSIONS)

    fun sendIsFeatureOnCommand(cmd: CHAT_PROTECTION.CMD_IS_FEATURE_ON)

    fun sendAddExceptionCommand(cmd: CHAT_PROTECTION.CMD_ADD_EXCEPTION)

    fun sendRemoveExceptionCommand(cmd: CHAT_PROTECTION.CMD_REMOVE_EXCEPTION)

    fun sendGetExceptionsCommand(cmd: CHAT_PROTECTION.CMD_GET_EXCEPTIONS)
}
