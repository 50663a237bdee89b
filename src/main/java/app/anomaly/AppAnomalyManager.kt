/*
 * Lets callers drive the app-anomaly feature: switch it on or off, edit and read the exception
 * list, and query availability, feature state and missing permissions. No method keeps state or
 * checks input. Each builds one command, passes it to CloudSdk.sendCommand and returns whatever
 * that call returns, so outcomes reach the caller only through onResult.
 */
package app.anomaly

import app.sdk.CloudSdk
import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY
import com.lantavia.appanomaly.sdk.commands.AppAnomalyError
import com.lantavia.appanomaly.sdk.commands.AppAnomalyPermission
import com.lantavia.evrovio.sdk.core.EvroVioResponse

/**
 * Thin wrappers over APP_ANOMALY commands. Each one sends its command through
 * CloudSdk.sendCommand and hands the command's response to onResult unchanged.
 */
object AppAnomalyManager {

    /**
     * packageName goes into the command as given, and the response carries no data, only success
     * or an AppAnomalyError.
     */
    fun addException(
        packageName: String,
        onResult: (EvroVioResponse<Unit, out AppAnomalyError>) -> Unit
    ) = CloudSdk.sendCommand(
        APP_ANOMALY.CMD_ADD_EXCEPTION(packageName) { onResult(it) }
    )

    fun disable(
        onResult: (EvroVioResponse<Unit, out AppAnomalyError>) -> Unit,
    ) = CloudSdk.sendCommand(
        APP_ANOMALY.CMD_DISABLE { onResult(it) }
    )

    fun removeException(
        packageName: String,
        onResult: (EvroVioResponse<Unit, out AppAnomalyError>) -> Unit
    ) = CloudSdk.sendCommand(
        APP_ANOMALY.CMD_REMOVE_EXCEPTION(packageName) { onResult(it) }
    )

    fun enable(onResult: (EvroVioResponse<Unit, out AppAnomalyError>) -> Unit) =
        CloudSdk.sendCommand(
            APP_ANOMALY.CMD_ENABLE { onResult(it) }
        )

    /**
     * The String element type of this list matches the packageName argument of addException and
     * removeException.
     */
    fun getExceptions(onResult: (EvroVioResponse<out List<String>, out AppAnomalyError>) -> Unit) =
        CloudSdk.sendCommand(
            APP_ANOMALY.CMD_GET_EXCEPTIONS { onResult(it) }
        )

    fun getMissingPermissions(
        onResult: (
            EvroVioResponse<
                    out List<AppAnomalyPermission>,
                    out AppAnomalyError>
        ) -> Unit
    ) = CloudSdk.sendCommand(
        APP_ANOMALY.CMD_GET_MISSING_PERMISSIONS { onResult(it) }
    )

    /**
     * isAvailable and isFeatureOn send different commands, but both answer with a Boolean.
     */
    fun isAvailable(onResult: (EvroVioResponse<Boolean, out AppAnomalyError>) -> Unit) =
        CloudSdk.sendCommand(
            APP_ANOMALY.CMD_IS_AVAILABLE { onResult(it) }
        )

    fun isFeatureOn(onResult: (EvroVioResponse<Boolean, out AppAnomalyError>) -> Unit) =
        CloudSdk.sendCommand(
            APP_ANOMALY.CMD_IS_FEATURE_ON { onResult(it) }
        )

}
