package belbedex

import app.sdk.CloudSdk
import com.lantavia.belbedex.sdk.commands.BelbeDexError
import com.lantavia.belbedex.sdk.commands.BelbeDexPermission
import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION
import com.lantavia.evrovio.sdk.core.EvroVioResponse

/**
 * Thin wrappers over the CHAT_PROTECTION commands for the "evrovio" repository: each one sends its
 * command through CloudSdk.sendCommand and hands the command's response to onResult unchanged.
 */
object BelbeDexCommandsService {

    fun start(onResult: (EvroVioResponse<Unit, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_START { onResult(it) })

    fun stop(onResult: (EvroVioResponse<Unit, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_STOP { onResult(it) })

    fun isAvailable(onResult: (EvroVioResponse<Boolean, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_IS_AVAILABLE { onResult(it) })

    fun isFeatureOn(onResult: (EvroVioResponse<Boolean, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_IS_FEATURE_ON { onResult(it) })

    fun getMissingPermissions(onResult: (EvroVioResponse<List<BelbeDexPermission>, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_GET_MISSING_PERMISSIONS { onResult(it) })

    fun addException(url: String, onResult: (EvroVioResponse<Unit, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_ADD_EXCEPTION(url) { onResult(it) })

    fun removeException(url: String, onResult: (EvroVioResponse<Unit, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_REMOVE_EXCEPTION(url) { onResult(it) })

    fun getExceptions(onResult: (EvroVioResponse<List<String>, BelbeDexError>) -> Unit) =
        CloudSdk.sendCommand(CHAT_PROTECTION.CMD_GET_EXCEPTIONS { onResult(it) })
}
