/*
 * Implements Repository by delegating event and link storage to MaliciousEventsDao, keeping three
 * integer counters in a Preferences DataStore, and sending URLs through BdCloudComm. Both network
 * methods map a reply the same way: no reply becomes a server error, a non-200 code becomes an
 * HTTP error, and anything else succeeds with the returned JSON or an empty object.
 */
package repository2

import app.infected.dao.InfectedLink
import app.infected.dao.InfectedLinkWithEvent
import app.infected.dao.MaliciousEventsDao
import calendar.EventItem
import calendar.Statistics
import com.bd.android.shared.velroro.BdCloudComm
import com.lantavia.valdenor.sdk.commands.ValdeNorError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError
import org.json.JSONObject
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.firstOrNull

class RepositoryImpl(
    private val maliciousEventsDao: MaliciousEventsDao,
    private val statsDataStore: DataStore<Preferences>,
) : Repository {

    /**
     * Only asks the DAO whether a link with this id and URL exists and returns that answer; this
     * method itself writes nothing.
     */
    override suspend fun updateLinkStatus(id: Long, url: String): Boolean {
        return maliciousEventsDao.hasEventLink(id, url)
    }

    override suspend fun saveEvents(events: List<EventItem>) {
        maliciousEventsDao.insertEventWithAllInfectedLinks(events)
    }

    override suspend fun deleteEvent(eventId: Long) {
        maliciousEventsDao.deleteEventWithAllInfectedLinks(eventId)
    }

    override suspend fun getEvents(): List<InfectedLink> {
        return maliciousEventsDao.getAllInfectedLinks()
    }

    override suspend fun getEventsByUrl(url: String?): List<InfectedLinkWithEvent> {
        // A null URL is passed on as an empty string, so the DAO query always receives a non-null
        // String.
        return maliciousEventsDao.getEventsByUrl(url ?: "")
    }

    override suspend fun upsertStatistics(
        eventsScanned: Int,
        linksScanned: Int,
        activeDangerousEvents: Int,
    ) {
        // These key names must match those in getStatistics, or totals written here will not be
        // read back.
        val eventsScannedKey = intPreferencesKey("events_scanned")
        val linksScannedKey = intPreferencesKey("links_scanned")
        val activeDangerousEventsKey = intPreferencesKey("active_dangerous_events")

        // Adds the new counts to the stored totals
        statsDataStore.edit { currentPrefs ->
            val currentEventsScanned = currentPrefs[eventsScannedKey] ?: 0
            val currentLinksScanned = currentPrefs[linksScannedKey] ?: 0
            val currentActiveDangerousEvents = currentPrefs[activeDangerousEventsKey] ?: 0
            // Missing keys start at zero, so with 5 stored and eventsScanned of 3 the new total is
            // 8; all three writes happen inside the one edit transaction.
            currentPrefs[eventsScannedKey] = (currentEventsScanned + eventsScanned)
            currentPrefs[linksScannedKey] = (currentLinksScanned + linksScanned)
            currentPrefs[activeDangerousEventsKey] = (currentActiveDangerousEvents + activeDangerousEvents)
        }
    }


    override suspend fun getStatistics(): Statistics {
        val eventsScannedKey = intPreferencesKey("events_scanned")
        val linksScannedKey = intPreferencesKey("links_scanned")
        val activeDangerousEventsKey = intPreferencesKey("active_dangerous_events")
        // firstOrNull takes the current snapshot; if the flow ends without emitting, every counter
        // reads as zero.
        val prefs = statsDataStore.data.firstOrNull()
        if (prefs == null) {
            return Statistics(0, 0, 0)
        }
        val eventsScanned = prefs[eventsScannedKey] ?: 0
        val linksScanned = prefs[linksScannedKey] ?: 0
        val activeDangerousEvents = prefs[activeDangerousEventsKey] ?: 0
        return Statistics(
            eventsScanned = eventsScanned,
            linksScanned = linksScanned,
            activeDangerousEvents = activeDangerousEvents,
        )
    }

    /**
     * Endpoint paths passed to BdCloudComm by checkUrlStatus and reportMaliciousEvent
     * respectively.
     */
    private val urlStatusPath = "/url/status"
    private val lambadaPath = "/lambada/android/calendar"
    override suspend fun reportMaliciousEvent(
        event: EventItem,
        url: String,
    ): EvroVioResponse<JSONObject, ValdeNorError> {
        // Request body carries the URL, the device id, an upper-cased source tag, a fixed v value
        // and the event's authority.
        val data = JSONObject()
        data.put("url", url)
        data.put("d", EvroVioProvider.getDeviceId())
        data.put("source", "calendar".uppercase())
        data.put("v", "2.1.20")
        data.put("authority", event.getAuthority())
        val response = BdCloudComm().request(lambadaPath, data)
        return if (response != null) {
            val httpCode = response.httpResponseCode
            // The early return skips the JSON branch, so a 404 yields Error(Http(404)) whatever
            // body came with it.
            if (httpCode != 200) {
                return EvroVioResponse.Error(EvroVioResponseError.Http(httpCode))
            }
            response.jsonRpcResponse?.let {
                EvroVioResponse.Success(it)
            } ?: EvroVioResponse.Success(JSONObject())
        } else {
            // A null response has no HTTP code to report, so it is mapped to
            // ServerError.unknownError instead.
            EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.unknownError))
        }
    }

    override suspend fun checkUrlStatus(url: String): EvroVioResponse<JSONObject, ValdeNorError> {
        val data = JSONObject()
        // Only the URL is sent here; the reply is mapped exactly as in reportMaliciousEvent.
        data.put("url", url)
        val response = BdCloudComm().request(urlStatusPath, data)
        return if (response != null) {
            val httpCode = response.httpResponseCode
            if (httpCode != 200) {
                return EvroVioResponse.Error(EvroVioResponseError.Http(httpCode))
            }
            response.jsonRpcResponse?.let {
                EvroVioResponse.Success(it)
            } ?: EvroVioResponse.Success(JSONObject())
        } else {
            EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.unknownError))
        }
    }


    override suspend fun clearStatistics() {
        // Removes every key in this DataStore, not just the three counters, after which
        // getStatistics returns zeros.
        statsDataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
