package services

import app.sdk.CloudSdk
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT
import com.lantavia.zenlavex.sdk.commands.ZenlaVexError
import com.lantavia.zenlavex.sdk.commands.ZenlaVexPermission

/**
 * Thin wrappers over the SCAM_ALERT commands for the "evrovio" repository: each one sends its
 * command through CloudSdk.sendCommand and hands the command's response to onResult unchanged.
 */
object ScamAlertCommandsService {

    fun getMissingPermissions(onResult: (EvroVioResponse<List<ZenlaVexPermission>?, ZenlaVexError>) -> Unit) =
        CloudSdk.sendCommand(SCAM_ALERT.CMD_GET_MISSING_PERMISSIONS { onResult(it) })

    fun getSmsScanStatus(onResult: (EvroVioResponse<Boolean?, ZenlaVexError>) -> Unit) =
        CloudSdk.sendCommand(SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS { onResult(it) })

    fun setSmsScanStatus(status: Boolean, onResult: (EvroVioResponse<Unit?, ZenlaVexError>) -> Unit) =
        CloudSdk.sendCommand(SCAM_ALERT.CMD_SET_SMS_SCAN_STATUS(status) { onResult(it) })

    fun getNotificationScanStatus(onResult: (EvroVioResponse<Boolean?, ZenlaVexError>) -> Unit) =
        CloudSdk.sendCommand(SCAM_ALERT.CMD_GET_NOTIFICATION_SCAN_STATUS { onResult(it) })

    fun setNotificationScanStatus(status: Boolean, onResult: (EvroVioResponse<Unit?, ZenlaVexError>) -> Unit) =
        CloudSdk.sendCommand(SCAM_ALERT.CMD_SET_NOTIFICATION_SCAN_STATUS(status) { onResult(it) })
}
