/*
 * Scans the device calendar's events for http and https links, checks each link not yet seen
 * through the repository, and then stores, reports and announces the events found dangerous. start
 * and stop only add or cancel a periodic scheduler task and flip the in-memory started flag. scan
 * reads events from the calendar provider, drops events the repository already knows, checks the
 * rest, and then writes statistics and malicious events on background coroutines. urlCache is
 * shared by processEvents and isEventInfected, so a link is sent for checking only the first time
 * this instance sees it. The remaining public methods list calendars or stored dangerous events,
 * or delete events or whole calendars, and first require a context and the needed calendar
 * permission.
 */
package app.valdenor

import android.Manifest.permission
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import androidx.core.content.ContextCompat
import app.evrovio.logging.EvroVioLogger
import app.events2.EventDispatcher
import app.infected.dao.InfectedLink
import calendar.CalendarItem
import calendar.CalendarType
import calendar.EventItem
import calendar.ProviderColumns
import calendar.ProviderColumns.ThreatType
import calendar.Statistics
import com.bd.android.shared.scheduler.BDTaskScheduler
import com.lantavia.valdenor.sdk.commands.CALENDAR_PROTECTION
import com.lantavia.valdenor.sdk.commands.ValdeNorError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import com.lantavia.evrovio.sdk.core.wrapFullError
import events.storage.EventStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import repository2.Repository
import threat.report.Threat
import threat.report.ThreatBuilder
import threat.report.ThreatReporter
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

/**
 * Persistence and remote lookups go through the repository, while started and urlCache live only
 * in memory, so both reset whenever a new instance is created.
 */
class ValdeNorManager(private val repository: Repository) {

    /**
     * Maps each link already seen to the id of the last event that contained it. It is never
     * cleared here, so it keeps growing across scans for the life of the instance.
     */
    private val urlCache = mutableMapOf<String, Long>()
    /**
     * Tracks only calls to start and stop on this instance and is never read back from the
     * scheduler.
     */
    private var started = false
    /**
     * Does nothing until registerListener passes it to ModulesManager.
     */
    private val moduleListener = CalendarModuleListener()
    private val tag = "CALENDAR_PROTECTION"

    /**
     * A second start returns AlreadyStarted before the context is read. Otherwise it schedules the
     * task under the same name that stop cancels.
     */
    fun start(): EvroVioResponse<Unit, ValdeNorError> {
        if (started) {
            return ValdeNorError.AlreadyStarted.wrapFullError()
        }

        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        // Both timings are handed over in seconds: 24 hours becomes 86400 and 15 minutes becomes
        // 900.
        val intervalInMinutes = 15L
        BDTaskScheduler.getInstance(context).schedulePeriodicTaskRelease(
            0,
            "com.lantavia.valdenor.SCAN",
            null,
            TimeUnit.HOURS.toSeconds(24),
            TimeUnit.MINUTES.toSeconds(intervalInMinutes),
            true,
            false
        )
        // The flag is set only after scheduling, so a missing context leaves the manager unstarted
        // and start can be retried.
        started = true
        return EvroVioResponse.Success(Unit)

    }

    /**
     * Mirrors start. It returns NotStarted when not started, otherwise it cancels by the same task
     * name and clears the flag.
     */
    fun stop(): EvroVioResponse<Unit, ValdeNorError> {
        if (!started) {
            return ValdeNorError.NotStarted.wrapFullError()
        }

        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        BDTaskScheduler.getInstance(context).cancelPeriodicTask("com.lantavia.valdenor.SCAN")
        started = false
        return EvroVioResponse.Success(Unit)

    }

    /**
     * Kept separate from start, so onFeaturesUpdated and dispose can only run once this has been
     * called.
     */
    fun registerListener() {
        ModulesManager.registerListener(moduleListener)
    }

    /**
     * Always returns Success and reports the in-memory flag, not the scheduler's state.
     */
    fun isStarted(): EvroVioResponse<Boolean, ValdeNorError> {
        return EvroVioResponse.Success(started)
    }

    /**
     * Runs the repository read on Dispatchers.Default and suspends until it completes. The result
     * is always wrapped as Success.
     */
    suspend fun getStatistics(): EvroVioResponse<Statistics, ValdeNorError> {
        val statistics = CoroutineScope(Dispatchers.Default).async {
            repository.getStatistics()
        }.await()

        return EvroVioResponse.Success(statistics)
    }

    /**
     * The order of steps is context, read permission, provider query, filtering and checking,
     * statistics write, and then reporting and dispatch only when something was found. It returns
     * the malicious events, or an empty list when there are none.
     */
    suspend fun scan(): EvroVioResponse<List<EventItem>, ValdeNorError> {
        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        if (!hasReadCalendarPermission(context)) {
            return ValdeNorError.MissingCalendarPermission.wrapFullError()
        }

        // With the default calendarId of 0, events from every calendar are read.
        val events = queryEvents(context)
        val (maliciousEvents, statistics) = processEvents(events)

        // Launched without waiting, so the statistics write may finish after scan has already
        // returned.
        updateStatistics(statistics)

        if (maliciousEvents.isNotEmpty()) {
            // reportMalware launches its own coroutine, so the dispatch below does not wait for
            // reporting to finish.
            reportMalware(maliciousEvents)
            EventDispatcher.dispatch(CALENDAR_PROTECTION.EVT_ON_NEW_DANGEROUS_EVENTS(maliciousEvents))

        }

        return EvroVioResponse.Success(maliciousEvents)
    }

    /**
     * Adds CALENDAR when either the read or the write permission is missing. An empty list means
     * both are granted.
     */
    fun getMissingPermissions(): EvroVioResponse<List<CalendarType>, ValdeNorError> {
        val missingPermissions = mutableListOf<CalendarType>()
        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        if (!hasCalendarPermissions(context)) {
            missingPermissions.add(CalendarType.CALENDAR)
        }

        return EvroVioResponse.Success(missingPermissions)
    }

    /**
     * Reads every row of the calendars table. A null cursor ends the loop at once and yields an
     * empty list.
     */
    fun listCalendars(): EvroVioResponse<List<CalendarItem>, ValdeNorError> {
        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        if (!hasReadCalendarPermission(context)) {
            return ValdeNorError.MissingCalendarPermission.wrapFullError()
        }

        val cursor = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            ProviderColumns.getCalendarProjection(),
            "",
            emptyArray(),
            null
        )

        val calendarList = mutableListOf<CalendarItem>()
        while (cursor != null && cursor.moveToNext()) {
            // column indexes follow the calendar projection
            val calendarId = cursor.getLong(0)
            val calendarName = cursor.getString(1)
            val calendarDisplayName = cursor.getString(2)
            val accountName = cursor.getInt(3)
            val isPrimary = cursor.getInt(4)
            val visible = cursor.getInt(5)
            val ownerAccount = cursor.getString(6)
            val accountType = cursor.getString(7)

            // The display name is passed before the name, the same order queryCalendar uses.
            calendarList.add(
                CalendarItem(
                    calendarId,
                    calendarDisplayName,
                    calendarName,
                    accountName,
                    isPrimary == 1,
                    visible == 1,
                    ownerAccount,
                    accountType
                )
            )
        }

        // Closed after the loop, and the call is skipped when the query returned null.
        cursor?.close()

        return EvroVioResponse.Success(calendarList)
    }

    /**
     * For each stored InfectedLink, looks up the events carrying that url and keeps their ids. A
     * calendarId of 0 keeps ids from all calendars. For example, a link found in calendars 3 and 5
     * keeps only the calendar-3 ids when calendarId is 3. A link with no events in that calendar
     * still gets a key with an empty list.
     */
    suspend fun listDangerousEvents(calendarId: Long): EvroVioResponse<Map<InfectedLink, List<Long>>, ValdeNorError> {
        val map = mutableMapOf<InfectedLink, List<Long>>()
        CoroutineScope(Dispatchers.Default).async {
            repository.getEvents().forEach {
                // Takes the first result of the lookup by the link's url.
                val infectedLinkEvents = repository.getEventsByUrl(it.url).first()
                map[it] = if (calendarId != 0L) {
                    infectedLinkEvents.events.filter { event -> event.calendarId == calendarId }.map { event -> event.id }
                } else {
                    infectedLinkEvents.events.map { event -> event.id }
                }
            }
        }.await()

        return EvroVioResponse.Success(map)
    }

    /**
     * Requires write permission. An IllegalArgumentException from the provider is turned into
     * EventNotFound and skips the repository removal. The number of deleted rows is not checked.
     */
    fun deleteEvent(eventId: Long): EvroVioResponse<Unit, ValdeNorError> {
        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        if (!hasWriteCalendarPermission(context)) {
            return ValdeNorError.MissingCalendarPermission.wrapFullError()
        }

        // Appends the id as a path segment, so id 42 addresses the single event row 42 under
        // Events.CONTENT_URI.
        val deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId)

        try {
            context.contentResolver?.delete(deleteUri, null, null)
        } catch (e: IllegalArgumentException) {
            return ValdeNorError.EventNotFound.wrapFullError()
        }

        // Runs in the background, so the stored record may still exist when this method returns
        // Success.
        removeFromDatabase(eventId)

        return EvroVioResponse.Success(Unit)
    }

    /**
     * The calendar is looked up first to obtain its account name and type. An unknown id returns
     * CalendarNotFound without attempting a delete. Stored dangerous events for that calendar are
     * not touched here.
     */
    fun deleteCalendar(calendarId: Long): EvroVioResponse<Unit, ValdeNorError> {
        val context = EvroVioProvider.context
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)

        if (!hasWriteCalendarPermission(context)) {
            return ValdeNorError.MissingCalendarPermission.wrapFullError()
        }

        val calendarItem = queryCalendar(calendarId, context) ?: return ValdeNorError.CalendarNotFound.wrapFullError()
        // Adds the CalendarContract sync-adapter query parameters, with the account taken from the
        // calendar just looked up.
        val deleteUri: Uri =
            CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendPath(calendarId.toString())
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", calendarItem.accountName())
                .appendQueryParameter("account_type", calendarItem.getAccountType())
                .build()

        try {
            context.contentResolver?.delete(deleteUri, null, null)
        } catch (e: IllegalArgumentException) {
            return ValdeNorError.CalendarNotFound.wrapFullError()
        }

        return EvroVioResponse.Success(Unit)
    }

    /**
     * Keeps only events the repository does not already know. IdentityHashMap keys by object
     * identity, so two equal EventItem objects still count separately. Both statistics are taken
     * before checking. For example, with an empty cache and two new events sharing link A,
     * eventsScanned is 2 and linksScanned is 2, with A counted once per event, yet only the first
     * event's check sends A.
     */
    private suspend fun processEvents(events: List<EventItem>): Pair<List<EventItem>, Statistics> {
        val totalEvents = IdentityHashMap<EventItem, Set<String>>()
        val maliciousEvents = mutableListOf<EventItem>()

        events.forEach { event ->
            val urls = collectUrls(event)
            // Events with no links always pass this test, because isInDatabase returns false for
            // an empty set, so they are counted but have nothing to check.
            if (!isInDatabase(event, urls)) {
                totalEvents[event] = urls
            }
        }
        // This must run before the loop below, because isEventInfected fills urlCache.
        // eventsScanned counts events whose id is not a value in the cache, and linksScanned
        // counts links that are not keys in it.
        val eventsScanned = totalEvents.keys.filter { !urlCache.containsValue(it.getId()) }.size
        val linksScanned = totalEvents.values.flatten().filter { !urlCache.containsKey(it) }.size
        totalEvents.forEach {
            if (isEventInfected(it.key, it.value)) {
                maliciousEvents.add(it.key)
            }
        }

        // Only malicious events are saved, on a background coroutine that is not awaited.
        insertMaliciousEventsInDatabase(maliciousEvents)

      return Pair(maliciousEvents, Statistics(eventsScanned, linksScanned, maliciousEvents.size))
    }

    /**
     * Returns true at the first url for which repository.updateLinkStatus returns true, and later
     * urls are not passed on. An empty set returns false without any repository call.
     */
    private suspend fun isInDatabase(event: EventItem, urls: Set<String>): Boolean {
        if (urls.isEmpty()) {
            return false
        }

        for (url in urls) {
            if (repository.updateLinkStatus(event.getId(), url)) {
                return true
            }
        }

        return false
    }

    // retrieve a sub-set of events from the whole system calendar, using the optional param -calendarId-
    private fun queryEvents(context: Context, calendarId: Long = 0L): List<EventItem> {

        // if calendarId is provided, extend the search query with the specific calendar
        val selection = if (calendarId != 0L) {
            "(calendar_id = $calendarId)"
        } else {
            ""
        }

        // With a calendarId, the account type is looked up once for all rows. Otherwise it stays
        // empty and is resolved for each row below.
        val authority = if (calendarId != 0L) {
            val calendar = queryCalendar(calendarId, context)
            calendar?.getAccountType() ?: ""
        } else {
            ""
        }

        // An empty selection with no arguments returns events from all calendars.
        val cursor = context.contentResolver.query(
            Events.CONTENT_URI,
            ProviderColumns.getEventProjection(),
            selection,
            arrayOf(),
            null
        )

        val eventList = mutableListOf<EventItem>()
        while (cursor != null && cursor.moveToNext()) {
            // column indexes follow the event projection
            val eventId = cursor.getLong(0)
            val localCalendarId = cursor.getLong(1)
            val eventTitle = cursor.getString(2)
            val eventDescription = cursor.getString(3)
            val eventLocation = cursor.getString(4)

            eventList.add(
                EventItem(
                    eventId,
                    localCalendarId,
                    eventTitle,
                    eventDescription,
                    eventLocation,
                    authority = authority.ifEmpty {
                        // Runs one provider query per event when no calendarId was given. A
                        // calendar that cannot be found yields an empty string.
                        queryCalendar(localCalendarId, context)?.getAccountType() ?: ""
                    }
                )
            )
        }

        cursor?.close()

        return eventList
    }

    /**
     * Merges links from the title, description and location. The set collapses a link that appears
     * in several fields, and null fields are skipped.
     */
    private fun collectUrls(event: EventItem): Set<String> {
        val urls = mutableSetOf<String>()

        event.getTitle()?.let { urls.addAll(extractUrls(it)) }
        event.getDescription()?.let { urls.addAll(extractUrls(it)) }
        event.getLocation()?.let { urls.addAll(extractUrls(it)) }

        return urls
    }

    /**
     * The id is bound through the selection argument. It returns the first matching row, or null
     * when nothing matches or the cursor is null.
     */
    private fun queryCalendar(calendarId: Long, context: Context): CalendarItem? {
        val selection = "_id = ?"
        val cursor = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            ProviderColumns.getCalendarProjection(),
            selection,
            arrayOf(calendarId.toString()),
            null
        )

        val calendarList = mutableListOf<CalendarItem>()
        while (cursor != null && cursor.moveToNext()) {
            // column indexes follow the calendar projection
            val id = cursor.getLong(0)
            val calendarAccountName = cursor.getString(1)
            val calendarDisplayName = cursor.getString(2)
            val accountName = cursor.getInt(3)
            val isPrimary = cursor.getInt(4)
            val visible = cursor.getInt(5)
            val ownerAccount = cursor.getString(6)
            val accountType = cursor.getString(7)

            calendarList.add(
                CalendarItem(
                    id,
                    calendarDisplayName,
                    calendarAccountName,
                    accountName,
                    isPrimary == 1,
                    visible == 1,
                    ownerAccount,
                    accountType
                )
            )
        }

        cursor?.close()

        return calendarList.firstOrNull()
    }

    /**
     * Only links missing from urlCache are checked. Afterwards every link of the event, cached or
     * not, points to this event's id. An event whose links were all cached makes no request and
     * returns false.
     */
    private suspend fun isEventInfected(event: EventItem, urls: Set<String>): Boolean {
        val threatsPerEvent = mutableMapOf<String, String>()

        val newUrls = urls
            .filter { !urlCache.containsKey(it) }
            .toSet()

        threatsPerEvent.putAll(checkForMaliciousUrls(event, newUrls))

        urls.forEach { urlCache[it] = event.getId() }

        if (threatsPerEvent.isNotEmpty()) {
            // Marks the event and writes each flagged link with its status message into the
            // event's malicious-URL map, which reportMalware later reads.
            event.setInfected(true)
            (event.getMaliciousUrls() as MutableMap<String, String>).putAll(threatsPerEvent)
            return true
        }
        return false
    }

    /**
     * Each link is checked in turn. An empty JSON object is logged and skipped. An error is logged
     * and the link is treated as not malicious. Only responses that isMaliciousResponse accepts
     * add a link-to-status_message entry.
     */
    private suspend fun checkForMaliciousUrls(event: EventItem, urls: Set<String>): Map<String, String> {
        if (urls.isEmpty()) {
            return emptyMap()
        }

        val statusMessages = mutableMapOf<String, String>()
        for (url in urls) {
            when (val response = checkUrlStatus(event, url)) {
                is EvroVioResponse.Success -> {
                    val responseJson = response.response
                    if (responseJson.length() == 0) {
                        EvroVioLogger.logDebugWithTag(tag, "CheckURLStatus response is empty")
                        continue
                    }
                    if (isMaliciousResponse(responseJson)) {
                        statusMessages[url] = getStatusMessage(responseJson)
                    }
                }
                is EvroVioResponse.Error -> {
                    EvroVioLogger.logErrorWithTag(tag, "CheckURLStatus request failed with error: ${response.error}")
                }
            }
        }
        return statusMessages
    }

    /**
     * First tries repository.reportMaliciousEvent. If that fails, it falls back to
     * repository.checkUrlStatus for the bare url and returns that result unchanged, success or
     * error.
     */
    private suspend fun checkUrlStatus(
        event: EventItem,
        url: String
    ): EvroVioResponse<JSONObject, ValdeNorError> {
        return when (val reportedEvent = repository.reportMaliciousEvent(event, url)) {
            is EvroVioResponse.Success -> {
                val response = reportedEvent.response
                EvroVioLogger.logDebugDefaultTag("LambadaCheckURLStatus response success: $response")
                reportedEvent
            }
            is EvroVioResponse.Error -> {
                EvroVioLogger.logErrorWithTag(
                    tag,
                    "LambadaCheckURLStatus request failed with error: ${reportedEvent.error}"
                )
                repository.checkUrlStatus(url)
            }
        }
    }

    private fun getStatusMessage(response: JSONObject): String = response.getString("status_message")

    /**
     * Merges the maps of all events, so a link found in two events yields a single threat carrying
     * the status from the later event. Each threat's type comes from parseThreats followed by
     * resolveThreatType.
     */
    private fun reportMalware(maliciousEvents: List<EventItem>) {
        val threats = mutableListOf<Threat>()
        val infectedLinks = mutableMapOf<String, String>()
        maliciousEvents.forEach {
            infectedLinks.putAll(it.getMaliciousUrls())
        }
        infectedLinks.forEach { (link, status) ->
            val threat = ThreatBuilder("calendar", link, resolveThreatType(parseThreats(status)), "scam")
                .withThreatSubtype("calendar")
                .getThreat()
            threats.add(threat)
        }

        // Not awaited, so the outcome is only logged and never returned to scan.
        CoroutineScope(Dispatchers.Default).launch {
            when (val response = ThreatReporter.reportThreats(threats)) {
                is EvroVioResponse.Success -> {
                    val reported = response.response
                    EvroVioLogger.logDebugWithTag(tag, "onValdeNorAlert -> reportMalware with success: $reported")
                }
                is EvroVioResponse.Error -> {
                    EvroVioLogger.logErrorWithTag(tag, "onValdeNorAlert -> reportMalware with error: ${response.error}")
                }
            }
        }
    }

    /**
     * Reads a JSON array of strings, or otherwise keeps the whole message as one entry. For
     * example, ["phishing","scam"] gives two entries, while plain phishing gives one.
     */
    fun parseThreats(statusMessage: String): List<String> {
        val threats = mutableListOf<String>()

        try {
            val jsonArray = JSONArray(statusMessage)
            for (i in 0 until jsonArray.length()) {
                val threat = jsonArray.getString(i)
                threats.add(threat)
            }
        } catch (ignored: JSONException) {
            threats.add(statusMessage)
        }

        return threats
    }

    /**
     * Walks ThreatType.entries in declaration order and returns the first type present in the
     * list, so the enum order sets the priority, not the list order. It falls back to the list's
     * first element, and to an empty string for a null or empty list.
     */
    fun resolveThreatType(threats: List<String>?): String {
        return ThreatType.entries.firstNotNullOfOrNull { threatType ->
            threats?.firstOrNull { it == threatType.getType() }
        } ?: threats?.firstOrNull() ?: ""
    }

    fun extractUrls(text: String): List<String> {
        val regex = """(https?://\S+)""".toRegex()
        return regex.findAll(text)
            .map { it.value }
            .toList()
    }

    /**
     * Fire-and-forget: scan continues without waiting for the upsert.
     */
    private fun updateStatistics(statistics: Statistics) {
        CoroutineScope(Dispatchers.Default).launch {
            repository.upsertStatistics(statistics.getEventsScanned(), statistics.getLinksScanned(), statistics.getActiveDangerousEvents())
        }
    }

    private fun insertMaliciousEventsInDatabase(events: List<EventItem>) {
        CoroutineScope(Dispatchers.Default).launch { repository.saveEvents(events) }
    }

    private fun removeFromDatabase(eventId: Long) {
        CoroutineScope(Dispatchers.Default).launch { repository.deleteEvent(eventId) }
    }

    /**
     * Only a status_code of exactly 1 counts as malicious.
     */
    private fun isMaliciousResponse(response: JSONObject): Boolean {
        return response.getInt("status_code") == 1
    }

    private fun hasReadCalendarPermission(context: Context): Boolean {
        val state =
            ContextCompat.checkSelfPermission(context, permission.READ_CALENDAR)

        return state == PackageManager.PERMISSION_GRANTED
    }

    private fun hasWriteCalendarPermission(context: Context): Boolean {
        val state =
            ContextCompat.checkSelfPermission(context, permission.WRITE_CALENDAR)

        return state == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Both permissions must be granted, and read is checked first.
     */
    private fun hasCalendarPermissions(context: Context): Boolean {
        return hasReadCalendarPermission(context) && hasWriteCalendarPermission(context)
    }

    /**
     * Declared inner so it can reach repository and stop on the enclosing manager.
     */
    private inner class CalendarModuleListener : ModulesManager.ModuleListener {

        override fun getSdkVersion(): String {
            return "ValdeNorSDK: 2.1.20"
        }

        /**
         * The setting becomes true only when the set contains exactly "calendar_protection". It is
         * written only when it differs, and this method neither starts nor stops scanning.
         */
        override fun onFeaturesUpdated(features: Set<String>) {
            val valdeNorState = features.any { it == "calendar_protection" }

            if (valdeNorState != EvroVioSettings.valdeNorState) {
                EvroVioSettings.valdeNorState = valdeNorState
            }
        }

        /**
         * Clearing all EventStorage tables and the statistics runs in the background, while stop
         * runs at once. stop's response is ignored, so on a manager that was never started it
         * simply returns NotStarted.
         */
        override fun dispose() {
            CoroutineScope(Dispatchers.Default).launch {
                EventStorage.getDatabase().clearAllTables()
                repository.clearStatistics()
            }

            stop()
        }

    }
}
