/*
 * Stores named events in a local database through EventsDao and posts them to a remote service as
 * addJsonEvent requests through ServiceApi. One shared instance is created by init and read by
 * getInstance, and dispose cancels scheduled work and drops it. saveEvent writes a row and
 * schedules a delayed sync. sendEvents later reads the due rows, sends them in one request and
 * deletes the ones the answer accepts. sendEvent posts at once and stores the event only when the
 * answer carries an error. Every database call runs inside synchronized on EventsDao.dbLock, and
 * sync blocks the calling thread for the whole network round trip.
 */
package com.lantavia.karma

import android.content.Context
import android.database.sqlite.SQLiteDatabaseLockedException
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.karma.cache.Event
import com.lantavia.karma.cache.EventsDao
import com.lantavia.karma.http.ServiceApi
import com.lantavia.karma.http.request.KarmaEvent
import com.lantavia.karma.http.request.Params
import com.lantavia.karma.http.request.RequestBody
import com.lantavia.karma.http.response.ResponseBody
import com.lantavia.karma.managers.EventManager
import com.lantavia.karma.work.cancelDelayedSync
import com.lantavia.karma.work.enqueueDelayedSync
import com.google.gson.GsonBuilder
import time.Clock
import java.io.IOException

/**
 * Holds the dao, the API client and the context used to schedule or cancel delayed sync work, and
 * pairs each database access with the crash reporter logging around it.
 */
internal class EventsRepo(private val dao: EventsDao, private val api: ServiceApi, private val context: Context){
    private var eventsManager = EventManager(dao)

    fun getNewSettingsChangedEvent(
        feature: String, settingName: String, settingNewValue: String,
        reason: String? = null, settingOldValue: String? = null, source: String? = null
    ): Event? {
        // Delegates to the EventManager built over the same dao; the returned Event can then be
        // stored with saveEvent(Event).
        return eventsManager.createSettingsChangedEvent(feature, settingName, settingNewValue, reason, settingOldValue, source)
    }

    companion object {

        private const val TAG = "KarmaRequest"
        /**
         * Appears only in the log lines that tag a request and its answer.
         */
        private var reqId: Int = 0

        private var instance: EventsRepo? = null

        /**
         * The check is repeated inside the lock so two racing callers do not both construct an
         * instance; once an instance exists, later calls are ignored even with different
         * arguments.
         */
        fun init(dao: EventsDao, api: ServiceApi, context: Context) {
            if (instance == null) {
                synchronized (this){
                    if (instance == null) {
                        instance = EventsRepo(dao, api, context)
                    }
                }
            }
        }

        fun getInstance(): EventsRepo {
            // Throws NullPointerException if init has not run yet or dispose has cleared the
            // instance.
            return instance!!
        }

        /**
         * Cancels pending delayed sync work and the I/O executor of the current instance before
         * clearing it, so a later init builds a fresh repository.
         */
        fun dispose() {
            instance?.let {
                cancelDelayedSync(it.context)
                it.cancelIoExecutor()
            }
            instance = null
        }
    }

    /**
     * Sends all given event maps in one request and passes a ResponseBody to responseHandler; on
     * an HTTP error status, a successful status with no body, or an IOException, the handler gets
     * karmaResponse, whose error is set, so callers treat each of these as a failure.
     */
    private fun sync(events: List<Map<String, Any>>, responseHandler: (ResponseBody) -> Unit) {
        val params = Params(data = events)
        // Keep-alive events are sent with their own app id
        if (events.size == 1 && events.first()["event_name"] == "bd_product_keep_alive"){
            // For example, a batch holding only one map with event_name bd_product_keep_alive
            // takes that map's app_id as commonFields.appId, while a batch mixing it with other
            // events keeps the default.
            params.commonFields?.appId = events.first()["app_id"] as String
        }
        val request = RequestBody(method = "addJsonEvent", params = params)

        val call = api.sendEvents(body = request)
        val karmaResponse = ResponseBody()
        karmaResponse.error = ResponseBody.ErrorResponse()
        BDUtils.logDebugDebug(TAG, "Making karma request ($reqId): ${request.JSON}")
        var jsonResponse: String? = null
        try {
            // execute runs the request on the current thread and blocks until the answer or an
            // IOException arrives.
            val processed = call.execute()

            if (processed.isSuccessful) {
                responseHandler(processed.body() ?: karmaResponse)
            } else if (!processed.isSuccessful) {
                responseHandler(karmaResponse)
            }

            // Read after the handler has run and used only for the log line; for an unsuccessful
            // status Retrofit gives a null body, so the log shows null.
            jsonResponse = processed.body()?.getJSON()

        } catch (ioException: IOException) {
            responseHandler(karmaResponse)
            jsonResponse = "IOException: ${ioException.message}"
        }
        BDUtils.logDebugDebug(TAG, "Karma answer for ($reqId): $jsonResponse")
    }

    fun saveEvent(eventName: String, extra: Map<String, Any?>?) {
        var serializedExtra: String? = null
        if (extra != null) {
            // serializeNulls keeps keys whose values are null, so an extra of a mapped to null is
            // stored as {"a":null} rather than {}.
            serializedExtra = GsonBuilder().serializeNulls().create().toJson(extra)
        }
        saveEvent(Event(eventName, extra = serializedExtra))
    }

    fun sendEvent(eventName: String, extra: Map<String, Any?>?) {

        // A null extra builds an event without extraMap; otherwise the map is cast to a non-null
        // value type to fit KarmaEvent.
        val event = when (extra) {
            null -> KarmaEvent(eventName)
            else -> KarmaEvent(eventName, extraMap = extra as Map<String, Any>)
        }
        sync(listOf(event)) { response ->
            when {
                // Every failure from sync, network errors included, lands here and the event is
                // stored so a later sendEvents can read it back; an answer without error stores
                // nothing.
                response.error != null -> {
                    try {
                        SharedUtils.getCrashReporter()?.log("sendEvent() - Before dao.insertEvent() - event = $event; process name = ${EventsDao.processName}")
                        BDUtils.logDebugDebug("--test--", "sendEvent() - Before dao.insertEvent() - event = $event; process name = ${EventsDao.processName}")
                        synchronized(EventsDao.dbLock) {
                            // The stored extra column holds the JSON of the whole KarmaEvent map,
                            // not only the caller's extra map as saveEvent(String, Map) stores it.
                            dao.insertEvent(
                                Event(
                                    eventName,
                                    event.time,
                                    GsonBuilder().serializeNulls().create().toJson(event)
                                )
                            )
                        }
                    } catch (sqLiteDatabaseLockedException: SQLiteDatabaseLockedException) {
                        // This catch sits before the generic one, which would otherwise take it,
                        // and reports through the shared crash reporter instead of the Firebase
                        // reporter.
                        SharedUtils.getCrashReporter()?.report(
                            SQLiteDatabaseLockedException(
                                "sendEvent() - Caught SQLiteDatabaseLockedException when trying to perform dao.insertEvent(event) -> " +
                                        "event: $event; process name = ${EventsDao.processName}"
                            )
                        )
                        BDUtils.logDebugError(
                            "--test--",
                            "sendEvent() - Caught SQLiteDatabaseLockedException when trying to perform dao.insertEvent(event) -> " +
                                    "event: $event; process name = ${EventsDao.processName}"
                        )
                    } catch (ex: Exception) {
                        Karma.getFirebaseReporter()?.report(ex)
                    }
                }
            }
        }
    }

    fun sendEvents() {
        val events = mutableListOf<KarmaEvent>()
        try {
            synchronized(EventsDao.dbLock) {
                // Rows are read and converted while dbLock is held, so the batch is a snapshot
                // taken before any network call; a null extra parses to a null map.
                dao.getEventsList(Clock.now()).forEach { event ->
                    events.add(
                        KarmaEvent(
                            event.name,
                            event.time,
                            GsonBuilder().serializeNulls().create().fromJson(event.extra, Map::class.java) as Map<String, Any>?
                        )
                    )
                }
            }
        } catch (sqLiteDatabaseLockedException: SQLiteDatabaseLockedException) {
            SharedUtils.getCrashReporter()?.report(
                SQLiteDatabaseLockedException(
                    "sendEvents() - Caught SQLiteDatabaseLockedException when trying to perform dao.getEventsList(event) -> " +
                            "process name = ${EventsDao.processName}}"
                )
            )
            BDUtils.logDebugError(
                "--test--",
                "sendEvents() - Caught SQLiteDatabaseLockedException when trying to perform dao.getEventsList(event) -> " +
                        "process name = ${EventsDao.processName}"
            )
            // Returning here means nothing is sent when the read failed, so a list filled only
            // partway through never goes out.
            return
        }
        sync(events) { response ->
            response.error?.run {
                // If data is null, every event is kept. If only events_error is null, this list
                // stays empty and every sent event is deleted.
                val eventsWithError = mutableListOf<Map<String, Any>>()
                // For example, with three events sent and an error whose data.events_error names
                // one of them, that one stays stored and the other two are deleted; matching
                // relies on map equality between the returned event and the sent KarmaEvent.
                data?.events_error?.forEach {
                    it.event?.let { ev ->
                        eventsWithError.add(ev)
                    }
                }
                // One try covers the whole loop, so a failed delete stops the remaining deletes in
                // this branch and those rows stay stored.
                try {
                    events.filterNot { data == null || eventsWithError.contains(it) }.forEach { event ->
                        synchronized(EventsDao.dbLock) {
                            dao.deleteEvent(event.name, event.time)
                        }
                    }
                } catch (sqLiteDatabaseLockedException: SQLiteDatabaseLockedException) {
                    SharedUtils.getCrashReporter()?.report(
                        SQLiteDatabaseLockedException(
                            "sendEvents() - Caught SQLiteDatabaseLockedException when trying to perform dao.deleteEvent(event) 1 -> " +
                                    "process name = ${EventsDao.processName}}"
                        )
                    )
                    BDUtils.logDebugError(
                        "--test--",
                        "sendEvents() - Caught SQLiteDatabaseLockedException when trying to perform dao.deleteEvent(event) 1 -> " +
                                "process name = ${EventsDao.processName}"
                    )
                } catch (ex: Exception) {
                    Karma.getFirebaseReporter()?.report(ex)
                }

            } ?: run { // null means no error
                // Here each delete has its own try, so a failed delete leaves only that one row
                // stored while the loop goes on.
                for (event in events) {
                    try {
                        synchronized(EventsDao.dbLock) {
                            dao.deleteEvent(event.name, event.time)
                        }
                    } catch (sqLiteDatabaseLockedException: SQLiteDatabaseLockedException) {
                        SharedUtils.getCrashReporter()?.report(
                            SQLiteDatabaseLockedException(
                                "sendEvents() - Caught SQLiteDatabaseLockedException when trying to perform dao.deleteEvent(event) 2 -> " +
                                        "process name = ${EventsDao.processName}}"
                            )
                        )
                        BDUtils.logDebugError(
                            "--test--",
                            "sendEvents() - Caught SQLiteDatabaseLockedException when trying to perform dao.deleteEvent(event) 2" +
                                    " -> process name = ${EventsDao.processName}"
                        )
                    } catch (ex: Exception) {
                        Karma.getFirebaseReporter()?.report(ex)
                    }
                }
            }
        }
    }

    /**
     * Only SQLiteDatabaseLockedException is caught here; any other insert error reaches the
     * caller.
     */
    fun saveEvent(event: Event) {
        // Save event to DB
        try {
            SharedUtils.getCrashReporter()?.log("saveEvent() - Before dao.insertEvent() - event = $event; process name = ${EventsDao.processName}")
            BDUtils.logDebugDebug("--test--", "saveEvent() - Before dao.insertEvent() - event = $event; process name = ${EventsDao.processName}")
            synchronized(EventsDao.dbLock) {
                dao.insertEvent(event)
            }
            // Scheduled only after the insert returns, so a failed insert schedules no sync.
            enqueueDelayedSync(context)
        } catch (sqLiteDatabaseLockedException: SQLiteDatabaseLockedException){
            SharedUtils.getCrashReporter()?.report(
                SQLiteDatabaseLockedException(
                    "saveEvent() - Caught SQLiteDatabaseLockedException when trying to perform dao.insertEvent(event) -> " +
                            "event: $event; process name = ${EventsDao.processName}"
                )
            )
            BDUtils.logDebugError("--test--", "saveEvent() - Caught SQLiteDatabaseLockedException when trying to perform dao.insertEvent(event) -> " +
                    "event: $event; process name = ${EventsDao.processName}")
        }
    }
}
