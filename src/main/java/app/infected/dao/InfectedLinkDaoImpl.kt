package app.infected.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import calendar.EventItem

/**
 * MaliciousEventsDao as Room's compiler generates it (this build runs no annotation processor),
 * over the tables MaliciousEventsDatabase_Impl creates: infected_link, event and
 * infected_link_event_cross_ref. Values are bound as statement arguments.
 */
class InfectedLinkDaoImpl(private val db: RoomDatabase) : MaliciousEventsDao {

    override suspend fun hasEventLink(id: Long, url: String): Boolean =
        query("SELECT EXISTS(SELECT * FROM infected_link_event_cross_ref WHERE id = ? AND url = ?)", arrayOf(id, url)) {
            it.moveToFirst() && it.getInt(0) != 0
        }

    override suspend fun hasAnyEventLink(url: String): Boolean =
        query("SELECT EXISTS(SELECT * FROM infected_link_event_cross_ref WHERE url = ?)", arrayOf(url)) {
            it.moveToFirst() && it.getInt(0) != 0
        }

    override suspend fun getEventsByUrl(url: String): List<InfectedLinkWithEvent> =
        query("SELECT * FROM infected_link WHERE url = ?", arrayOf(url)) { readLinks(it) }
            .map { InfectedLinkWithEvent(it, eventsOfLink(it.url)) }

    override suspend fun getEventWithInfectedLinks(id: Long): List<EventWithInfectedLink> =
        query("SELECT * FROM event WHERE id = ?", arrayOf(id)) { readEvents(it) }
            .map { EventWithInfectedLink(it, linksOfEvent(it.id)) }

    override suspend fun getAllInfectedLinks(): List<InfectedLink> =
        query("SELECT * FROM infected_link", arrayOf()) { readLinks(it) }

    override suspend fun insertEvent(event: Event) {
        write("INSERT OR IGNORE INTO `event` (`id`,`calendar_id`) VALUES (?,?)", arrayOf(event.id, event.calendarId))
    }

    override suspend fun deleteEvent(event: Event) {
        write("DELETE FROM `event` WHERE `id` = ?", arrayOf(event.id))
    }

    override suspend fun insertCrossRef(crossRef: InfectedLinkEventCrossRef) {
        write(
            "INSERT OR IGNORE INTO `infected_link_event_cross_ref` (`url`,`id`) VALUES (?,?)",
            arrayOf(crossRef.url, crossRef.id)
        )
    }

    override suspend fun deleteCrossRef(crossRef: InfectedLinkEventCrossRef) {
        write(
            "DELETE FROM `infected_link_event_cross_ref` WHERE `url` = ? AND `id` = ?",
            arrayOf(crossRef.url, crossRef.id)
        )
    }

    override suspend fun insertInfectedLink(link: InfectedLink) {
        write(
            "INSERT OR IGNORE INTO `infected_link` (`url`,`type`,`scan_timestamp`) VALUES (?,?,?)",
            arrayOf(link.url, link.type, link.scanTimestamp)
        )
    }

    override suspend fun deleteInfectedLink(link: InfectedLink) {
        write("DELETE FROM `infected_link` WHERE `url` = ?", arrayOf(link.url))
    }

    override suspend fun deleteEventWithAllInfectedLinks(eventId: Long) {
        db.withTransaction { super.deleteEventWithAllInfectedLinks(eventId) }
    }

    override suspend fun insertEventWithAllInfectedLinks(events: List<EventItem>) {
        db.withTransaction { super.insertEventWithAllInfectedLinks(events) }
    }

    // The events of a link, through the cross-reference table (the @Relation's junction).
    private fun eventsOfLink(url: String): List<Event> = query(
        "SELECT `event`.* FROM `event` INNER JOIN `infected_link_event_cross_ref` ON `event`.`id` = `infected_link_event_cross_ref`.`id` WHERE `infected_link_event_cross_ref`.`url` = ?",
        arrayOf(url)
    ) { readEvents(it) }

    private fun linksOfEvent(id: Long): List<InfectedLink> = query(
        "SELECT `infected_link`.* FROM `infected_link` INNER JOIN `infected_link_event_cross_ref` ON `infected_link`.`url` = `infected_link_event_cross_ref`.`url` WHERE `infected_link_event_cross_ref`.`id` = ?",
        arrayOf(id)
    ) { readLinks(it) }

    private fun readLinks(cursor: Cursor): List<InfectedLink> {
        val links = mutableListOf<InfectedLink>()
        while (cursor.moveToNext()) {
            links.add(
                InfectedLink(
                    cursor.getString(cursor.getColumnIndexOrThrow("url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("type")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("scan_timestamp"))
                )
            )
        }
        return links
    }

    private fun readEvents(cursor: Cursor): List<Event> {
        val events = mutableListOf<Event>()
        while (cursor.moveToNext()) {
            events.add(
                Event(
                    cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("calendar_id"))
                )
            )
        }
        return events
    }

    private fun <T> query(sql: String, args: Array<Any?>, read: (Cursor) -> T): T {
        db.assertNotMainThread()
        return db.query(sql, args).use { read(it) }
    }

    private fun write(sql: String, args: Array<Any?>) {
        db.assertNotMainThread()
        db.openHelper.writableDatabase.execSQL(sql, args)
    }

    companion object {
        /** The type converters the DAO needs: none. */
        @JvmStatic
        fun getDependencies(): List<Class<*>> = emptyList()
    }
}
