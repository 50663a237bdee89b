/*
 * Defines the calendar protection commands: each nested CMD class carries its arguments and a
 * typed callback. execute either hands the command to CommandsHandler or reports a no-subscription
 * error through that callback. T fixes each command's success payload type, while errors are
 * always typed as ValdeNorError. EVT_ON_NEW_DANGEROUS_EVENTS is an event that carries a list of
 * dangerous events.
 */
package com.lantavia.valdenor.sdk.commands

import app.evrovio.logging.EvroVioLogger
import app.infected.dao.InfectedLink
import calendar.CalendarItem
import calendar.CalendarType
import calendar.EventItem
import calendar.Statistics
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError

/**
 * Subclasses pass their own callback here, so callback and cmdCallback are the same function,
 * receiving both success and error.
 */
open class CALENDAR_PROTECTION<T>(val cmdCallback: (EvroVioResponse<T?, ValdeNorError>) -> Unit): Commands() {
    override fun execute() {
        // When hasFeatures is false the command is never sent; the caller instead gets
        // ServerError.NoSubscription.
        if (hasFeatures()) {
            CommandsHandler.sendValdeNorCommand(this)
        } else {
            EvroVioLogger.logErrorWithTag("ValdeNor", "No subscription for command: ${this.javaClass.name}")

            cmdCallback.invoke(
                EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription))
            )
        }
    }

    /**
     * Every subclass inherits this single feature name.
     */
    override val features: List<String>
        get() = listOf("calendar_protection")

    /**
     * Delegates to CommandsHandler's flag; ValdeNorModule.init is where CommandsHandler.initSDK is
     * called.
     */
    override fun isModuleSet(): Boolean = CommandsHandler.isModuleInitialized

    @Suppress("UNCHECKED_CAST")
    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        // Generics are erased, so this cast never fails here; a wrapped error that is not a
        // ValdeNorError would only fail where the callback reads it as one.
        cmdCallback.invoke(EvroVioResponse.Error(error as EvroVioResponseError<ValdeNorError>))
    }

    class EVT_ON_NEW_DANGEROUS_EVENTS(val dangerousEvents: List<EventItem>) : com.lantavia.evrovio.sdk.core.Events()

    // Calendar data commands
    class CMD_LIST_ALL_CALENDARS(val callback: (EvroVioResponse<List<CalendarItem>?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<List<CalendarItem>?>(callback)
    class CMD_DELETE_CALENDAR(val calendarId: Long, val callback: (EvroVioResponse<Unit?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Unit>(callback)

    // Scan commands
    class CMD_SCAN(val callback: (EvroVioResponse<List<EventItem>?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<List<EventItem>?>(callback)

    class CMD_LIST_DANGEROUS_EVENTS(val calendarId: Long = 0L, val callback: (EvroVioResponse<Map<InfectedLink, List<Long>>?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Map<InfectedLink, List<Long>>?>(callback)
    class CMD_DELETE_DANGEROUS_EVENT(val eventId: Long, val callback: (EvroVioResponse<Unit?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Unit>(callback)

    class CMD_GET_STATUS(val callback: (EvroVioResponse<Boolean?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Boolean?>(callback)
    class CMD_GET_MISSING_PERMISSIONS(val callback: (EvroVioResponse<List<CalendarType>?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<List<CalendarType>?>(callback)
    class CMD_START(val callback: (EvroVioResponse<Unit?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Unit?>(callback)
    class CMD_STOP(val callback: (EvroVioResponse<Unit?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Unit?>(callback)
    class CMD_GET_STATISTICS(val callback: (EvroVioResponse<Statistics?, ValdeNorError>) -> Unit) : CALENDAR_PROTECTION<Statistics?>(callback)

}
