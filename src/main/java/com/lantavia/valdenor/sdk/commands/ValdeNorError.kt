/*
 * Lists the error cases specific to calendar protection, used as the error type of
 * CALENDAR_PROTECTION callbacks; being sealed, a when-expression over them can be exhaustive.
 */
package com.lantavia.valdenor.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class ValdeNorError: EvroVioError() {
    data object CalendarNotFound : ValdeNorError()
    data object EventNotFound : ValdeNorError()
    data object MissingCalendarPermission : ValdeNorError()
    data object NotStarted : ValdeNorError()
    data object AlreadyStarted : ValdeNorError()
}
