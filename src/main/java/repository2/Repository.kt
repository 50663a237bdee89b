/*
 * Declares suspend operations for storing events and their infected links, looking them up by id
 * or URL, keeping cumulative scan counters, and sending a URL to a remote service whose reply
 * comes back as either a JSON success or a ValdeNorError-typed error.
 */
package repository2

import app.infected.dao.InfectedLink
import app.infected.dao.InfectedLinkWithEvent
import calendar.EventItem
import calendar.Statistics
import com.lantavia.valdenor.sdk.commands.ValdeNorError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import org.json.JSONObject

interface Repository {
    suspend fun updateLinkStatus(id: Long, url: String): Boolean
    suspend fun saveEvents(events: List<EventItem>)
    suspend fun deleteEvent(eventId: Long)
    suspend fun getEvents(): List<InfectedLink>
    suspend fun getEventsByUrl(url: String?): List<InfectedLinkWithEvent>

    suspend fun upsertStatistics(eventsScanned: Int, linksScanned: Int, activeDangerousEvents: Int)
    suspend fun getStatistics(): Statistics

    suspend fun reportMaliciousEvent(event: EventItem, url: String): EvroVioResponse<JSONObject, ValdeNorError>

    suspend fun checkUrlStatus(url: String): EvroVioResponse<JSONObject, ValdeNorError>

    suspend fun clearStatistics()
}
