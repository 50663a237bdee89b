package app.infected.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import calendar.EventItem

@Dao
interface MaliciousEventsDao {
    // Check whether an event is linked to the given url
    @Query("SELECT EXISTS(SELECT * FROM infected_link_event_cross_ref WHERE id = :id AND url = :url)")
    suspend fun hasEventLink(id: Long, url: String): Boolean

    // Check whether any event is still linked to the given url
    @Query("SELECT EXISTS(SELECT * FROM infected_link_event_cross_ref WHERE url = :url)")
    suspend fun hasAnyEventLink(url: String): Boolean

    // Get the events linked to a url
    @Query("SELECT * FROM infected_link WHERE url = :url")
    suspend fun getEventsByUrl(url: String): List<InfectedLinkWithEvent>

    // Get an event with its infected links
    @Query("SELECT * FROM event WHERE id = :id")
    suspend fun getEventWithInfectedLinks(id: Long): List<EventWithInfectedLink>

    // Get all infected links
    @Query("SELECT * FROM infected_link")
    suspend fun getAllInfectedLinks(): List<InfectedLink>

    /**
     * IGNORE keeps an existing row with the same id, so calendarId is never updated.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEvent(event: Event)

    @Delete
    suspend fun deleteEvent(event: Event)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCrossRef(crossRef: InfectedLinkEventCrossRef)

    @Delete
    suspend fun deleteCrossRef(crossRef: InfectedLinkEventCrossRef)

    // Insert a new infected link
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertInfectedLink(link: InfectedLink)

    // Delete a specific link
    @Delete
    suspend fun deleteInfectedLink(link: InfectedLink)

    /**
     * Runs as one transaction, so a failure midway rolls back every delete.
     */
    @Transaction
    suspend fun deleteEventWithAllInfectedLinks(eventId: Long) {
        // A link row is removed only once no other event is paired with it. With no
        // pairings, only the event row is removed.
        getEventWithInfectedLinks(eventId).firstOrNull()?.links.orEmpty().forEach { infectedLink ->
            // @Delete matches by primary key, so calendarId 0 on the event below does not affect
            // which row goes.
            deleteCrossRef(
                InfectedLinkEventCrossRef(
                    url = infectedLink.url,
                    id = eventId
                )
            )
            if (!hasAnyEventLink(infectedLink.url)) {
                deleteInfectedLink(infectedLink) // removes from global table
            }
        }

        // Delete the malicious event
        deleteEvent(Event(eventId, 0L))
    }

    @Transaction
    suspend fun insertEventWithAllInfectedLinks(events: List<EventItem>) {
        // Existing urls keep their first type and scanTimestamp under IGNORE; repeated pairs are
        // skipped.
        events.forEach { event ->
            // Insert the Malicious event
            insertEvent(Event(event.getId(), event.getCalendarId()))
            // Insert each infected link
            event.getMaliciousUrls().forEach { link ->
                insertInfectedLink(InfectedLink(link.key, link.value, System.currentTimeMillis()))

                // Cross-ref the link and event
                insertCrossRef(InfectedLinkEventCrossRef(link.key, event.getId()))
            }
        }
    }
}
