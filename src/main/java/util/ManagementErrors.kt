package util

import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError
import com.lantavia.management.sdk.commands.ManagementError

/**
 * Turns a management repository status code into the command's error: 32602 no login id (no app
 * configured), 32603 nothing to update, 32604 empty profile id, 32605 rejected picture, an HTTP
 * status as such, any other code as a server error carrying it.
 */
object ManagementErrors {

    fun errorFromCode(code: Int): EvroVioResponse.Error<ManagementError> = when (code) {
        32602 -> EvroVioResponse.Error(EvroVioResponseError.Feature(ManagementError.InvalidConfiguration))
        32603 -> EvroVioResponse.Error(EvroVioResponseError.Feature(ManagementError.InvalidParameters))
        32604 -> EvroVioResponse.Error(EvroVioResponseError.Feature(ManagementError.ProfileNotFound))
        32605 -> EvroVioResponse.Error(EvroVioResponseError.Feature(ManagementError.ProfileImageTooLarge))
        in 400..600 -> EvroVioResponse.Error(EvroVioResponseError.Http(code))
        else -> EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.Other(code)))
    }
}
