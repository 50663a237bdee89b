/*
 * Defines how SCAM_ALERT commands are dispatched. One entry point accepts any SCAM_ALERT command,
 * and there is one handler per concrete command type, each of which builds and delivers that
 * command's response.
 */
package com.lantavia.zenlavex.sdk.commands

internal interface CommandsHandler {
    fun sendZenlaVexCommand(cmd: SCAM_ALERT<*>)
    fun sendIsAvailableCommand(cmd: SCAM_ALERT.CMD_IS_AVAILABLE)
    fun sendGetMissingPermissionsCommand(cmd: SCAM_ALERT.CMD_GET_MISSING_PERMISSIONS)
    fun sendSetSmsScanStatus(cmd: SCAM_ALERT.CMD_SET_SMS_SCAN_STATUS)
    fun sendGetSmsScanStatus(cmd: SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS)
    fun sendSetNotificationScanStatus(cmd: SCAM_ALERT.CMD_SET_NOTIFICATION_SCAN_STATUS)
    fun sendGetNotificationScanStatus(cmd: SCAM_ALERT.CMD_GET_NOTIFICATION_SCAN_STATUS)
}
