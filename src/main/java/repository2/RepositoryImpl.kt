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
import v2.h_2
import vv.g_2
import z2.f_2
import z2.i_2

class RepositoryImpl(
    private val maliciousEventsDao: MaliciousEventsDao,
    private val statsDataStore: h_2<f_2>,
) : Repository {

    override suspend fun updateLinkStatus(id: Long, url: String): Boolean {
        return maliciousEventsDao.hasEventLink(id, url)
    }

    override suspend fun saveEvents(events: List<EventItem>) {
        maliciousEventsDao.insertEvents(events)
    }

    override suspend fun deleteEvent(eventId: Long) {
        maliciousEventsDao.deleteEventById(eventId)
    }

    override suspend fun getEvents(): List<InfectedLink> {
        return maliciousEventsDao.getAllInfectedLinks()
    }

    override suspend fun getEventsByUrl(url: String?): List<InfectedLinkWithEvent> {
        return maliciousEventsDao.getEventsByUrl(url)
    }

    override suspend fun upsertStatistics(
        eventsScanned: Int,
        linksScanned: Int,
        activeDangerousEvents: Int,
    ) {
        // These key names must match those in getStatistics, or reads fall back to 0.
        val eventsScannedKey = z2.h_2.e("events_scanned")
        val linksScannedKey = z2.h_2.e("links_scanned")
        val activeDangerousEventsKey = z2.h_2.e("active_dangerous_events")

        // Adds the new counts to the stored totals
        i_2.a(statsDataStore) { currentPrefs ->
            val currentEventsScanned = currentPrefs.b(eventsScannedKey) ?: 0
            val currentLinksScanned = currentPrefs.b(linksScannedKey) ?: 0
            val currentActiveDangerousEvents = currentPrefs.b(activeDangerousEventsKey) ?: 0
            // A key that was never written counts as 0. For example, stored events 5 plus an
            // argument of 3 stores 8; negative arguments lower the totals.
            currentPrefs.j(eventsScannedKey, currentEventsScanned + eventsScanned)
            currentPrefs.j(linksScannedKey, currentLinksScanned + linksScanned)
            currentPrefs.j(activeDangerousEventsKey, currentActiveDangerousEvents + activeDangerousEvents)
        }
    }


    override suspend fun getStatistics(): Statistics {
        val eventsScannedKey = z2.h_2.e("events_scanned")
        val linksScannedKey = z2.h_2.e("links_scanned")
        val activeDangerousEventsKey = z2.h_2.e("active_dangerous_events")
        // With no stored data, every counter reads as zero.
        val prefs = g_2.q(statsDataStore.data)
        if (prefs == null) {
            return Statistics(0, 0, 0)
        }
        val eventsScanned = prefs.b(eventsScannedKey) ?: 0
        val linksScanned = prefs.b(linksScannedKey) ?: 0
        val activeDangerousEvents = prefs.b(activeDangerousEventsKey) ?: 0
        return Statistics(
            eventsScanned = eventsScanned,
            linksScanned = linksScanned,
            activeDangerousEvents = activeDangerousEvents,
        )
    }

    private val urlStatusPath = "/url/status"
    private val lambadaPath = "/lambada/android/calendar"
    override suspend fun reportMaliciousEvent(
        event: EventItem,
        url: String,
    ): EvroVioResponse<JSONObject, ValdeNorError> {
        val data = JSONObject()
        data.put("url", url)
        data.put("d", EvroVioProvider.getDeviceId())
        // Sends "CALENDAR".
        data.put("source", "calendar".uppercase())
        data.put("v", "2.1.20")
        data.put("authority", event.authority)
        // A new BdCloudComm is created for each request; none is shared between calls.
        val response = BdCloudComm().request(lambadaPath, data)
        return if (response != null) {
            val httpCode = response.httpResponseCode
            // Any code other than 200, including other 2xx codes, returns an Http error. The early
            // return skips the success branch.
            if (httpCode != 200) {
                return EvroVioResponse.Error(EvroVioResponseError.Http(httpCode))
            }
            // A 200 response with no JSON-RPC body still succeeds, with an empty JSONObject.
            response.jsonRpcResponse?.let {
                EvroVioResponse.Success(it)
            } ?: EvroVioResponse.Success(JSONObject())
        } else {
            // A null response has no HTTP code, so it maps to a generic server error.
            EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.unknownError))
        }
    }

    override suspend fun checkUrlStatus(url: String): EvroVioResponse<JSONObject, ValdeNorError> {
        val data = JSONObject()
        data.put("url", url)
        // Only the URL is sent, with no device or source fields. Response handling mirrors
        // reportMaliciousEvent.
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
        i_2.a(statsDataStore) { preferences ->
            preferences.f()
        }
    }
}
