package com.lantavia.webprotectiondns.sdk.commands

import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse

/**
 * Logs this response as the result of the command (Commands.log) and returns it, so a command
 * handler can log and answer in one expression.
 */
internal fun <T, Y : EvroVioError> EvroVioResponse<T, Y>.log(command: Commands): EvroVioResponse<T, Y> {
    command.log(this)
    return this
}
