/*
 * Routes each calendar-protection command to a matching call on one shared ValdeNorManager taken
 * from EventStorage, logs the response through the command and passes it to the command's
 * callback. Start, stop, status, permissions, calendar listing and both deletions run on the
 * caller's thread, while scan, dangerous-event listing and statistics run in a new IO-dispatcher
 * coroutine, so their callbacks arrive on a background thread. Scans share one run: a command
 * arriving during a scan only queues its callback, and that scan's single result goes to every
 * queued callback. initSDK registers the manager's listener and sets the initialized flag, which
 * the dispatch methods never check.
 */
package com.lantavia.valdenor.sdk.commands

import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_DELETE_CALENDAR
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_DELETE_DANGEROUS_EVENT
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_GET_MISSING_PERMISSIONS
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_GET_STATISTICS
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_GET_STATUS
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_LIST_ALL_CALENDARS
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_LIST_DANGEROUS_EVENTS
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_SCAN
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_START
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION.CMD_STOP
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import app.valdenor.ValdeNorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.evrovio.logging.EvroVioLogger
import calendar.EventItem
import events.storage.EventStorage

/**
 * The [CommandsHandler] object is used to handle incoming commands and pass them to the view model.
 */
object CommandsHandler {

    /**
     * Only initSDK sets this to true; outside code can read it but not write it.
     */
    var isModuleInitialized = false
        private set

    /**
     * Obtained once, when the object is first accessed; every send method calls into this same
     * instance.
     */
    internal val viewModel: ValdeNorManager = EventStorage.getEventsRepository()

    // Callbacks of scan commands received while a scan runs; all of them get that scan's result.
    private var scanCallbackQueue = ArrayDeque<(EvroVioResponse<List<EventItem>,
            ValdeNorError>) -> Unit>()

    /**
     * Used in order to initialize the SDKs dependencies.
     */
    fun initSDK() {
        viewModel.registerListener()
        // Set only after registerListener returns, so an exception there leaves the flag false.
        isModuleInitialized = true
    }

    /**
     * Used in order to receive commands from outside the SDK.
     *
     * @param cmd A command following the structure defined in [CALENDAR_PROTECTION] sub-classes.
     */
    fun sendValdeNorCommand(cmd: CALENDAR_PROTECTION<*>) {
        // Each branch hands the command to its own send method, and that method decides whether
        // the work runs on the caller's thread or in a coroutine.
        when (cmd) {
            is CMD_START -> {
                sendStartCommand(cmd)
            }
            is CMD_STOP -> {
                sendStopCommand(cmd)
            }
            is CMD_GET_STATUS -> {
                sendGetStatusCommand(cmd)
            }
            is CMD_GET_MISSING_PERMISSIONS -> {
                sendGetMissingPermissionsCommand(cmd)
            }
            is CMD_LIST_ALL_CALENDARS -> {
                sendListAllCalendarsCommand(cmd)
            }
            is CMD_DELETE_CALENDAR -> {
                sendDeleteCalendarCommand(cmd)
            }
            is CMD_SCAN -> {
                sendScanCommand(cmd)
            }
            is CMD_DELETE_DANGEROUS_EVENT -> {
                sendDeleteDangerousEventCommand(cmd)
            }
            is CMD_LIST_DANGEROUS_EVENTS -> {
                sendListDangerousEventsCommand(cmd)
            }
            is CMD_GET_STATISTICS -> {
                sendGetStatisticsCommand(cmd)
            }
        }
    }

    /**
     * The manager call, the logging and the callback all finish before sendValdeNorCommand
     * returns; stop, status, permissions, calendar listing and both deletions follow the same
     * pattern.
     */
    private fun sendStartCommand(cmd: CMD_START) {
        val callback = cmd.callback
        val response = viewModel.start()
        cmd.log(response)
        callback(response)
    }

    private fun sendStopCommand(cmd: CMD_STOP) {
        val callback = cmd.callback
        val response = viewModel.stop()
        cmd.log(response)
        callback(response)
    }

    private fun sendGetStatusCommand(cmd: CMD_GET_STATUS) {
        val callback = cmd.callback
        val response = viewModel.isStarted()
        cmd.log(response)
        callback(response)
    }

    private fun sendGetMissingPermissionsCommand(cmd: CMD_GET_MISSING_PERMISSIONS) {
        val callback = cmd.callback
        val response = viewModel.getMissingPermissions()
        cmd.log(response)
        callback(response)
    }

    private fun sendListAllCalendarsCommand(cmd: CMD_LIST_ALL_CALENDARS) {
        val callback = cmd.callback
        val response = viewModel.listCalendars()
        cmd.log(response)
        callback(response)
    }

    private fun sendDeleteCalendarCommand(cmd: CMD_DELETE_CALENDAR) {
        val callback = cmd.callback
        val response = viewModel.deleteCalendar(cmd.calendarId)
        cmd.log(response)
        callback(response)
    }

    private fun sendScanCommand(cmd: CMD_SCAN) {
        CoroutineScope(Dispatchers.IO).launch {
            // The queue being non-empty is what marks a scan as running. For example, A arrives
            // with the queue empty, so running is false, A is queued and A scans. B then arrives
            // mid-scan, the queue becomes [A, B], running is true, and B only waits.
            val scanRunning = synchronized(this@CommandsHandler) {
                val running = scanCallbackQueue.isNotEmpty()
                scanCallbackQueue.add(cmd.callback)
                running
            }
            if (scanRunning) {
                EvroVioLogger.logDebugWithTag("CommandsHandler", "Scan command added to queue")
            } else {
                EvroVioLogger.logDebugWithTag("CommandsHandler", "Scan command executed")
                val response = viewModel.scan()
                // The queue is drained under the same lock, so a command arriving after this point
                // finds it empty and starts a fresh scan. A command that queued after scan()
                // returned but before this drain still receives this result.
                val callbacks = synchronized(this@CommandsHandler) {
                    val queued = scanCallbackQueue.toList()
                    scanCallbackQueue.clear()
                    queued
                }
                callbacks.forEach {
                    // Each delivery is logged through the command that started the scan, including
                    // deliveries to callbacks that other commands queued.
                    cmd.log(response)
                    it.invoke(response)
                }
            }
        }
    }

    private fun sendDeleteDangerousEventCommand(cmd: CMD_DELETE_DANGEROUS_EVENT) {
        val callback = cmd.callback
        val response = viewModel.deleteEvent(cmd.eventId)
        cmd.log(response)
        callback(response)
    }

    private fun sendListDangerousEventsCommand(cmd: CMD_LIST_DANGEROUS_EVENTS) {
        // The coroutine's scope is created here and not kept, so sendValdeNorCommand returns at
        // once and the callback later fires on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            val callback = cmd.callback
            val calendarId = cmd.calendarId
            val response = viewModel.listDangerousEvents(calendarId)
            cmd.log(response)
            callback(response)
        }
    }

    private fun sendGetStatisticsCommand(cmd: CMD_GET_STATISTICS) {
        // Follows the same background pattern as dangerous-event listing.
        CoroutineScope(Dispatchers.IO).launch {
            val callback = cmd.callback
            val response = viewModel.getStatistics()
            cmd.log(response)
            callback(response)
        }
    }
}
