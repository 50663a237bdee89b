/*
 * Room queries over cached Event rows: read up to a cutoff time or by name, delete by name and
 * time, clear all, and insert.
 */
package com.lantavia.karma.cache

import android.app.Application
import android.os.Build
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface EventsDao {

    /**
     * Inclusive: a row whose time equals timestamp is returned.
     */
    @Query("SELECT * FROM Events WHERE event_time<=:timestamp")
    fun getEventsList(timestamp: Long): List<Event>

    @Query("SELECT * FROM Events WHERE event_name=:eventName")
    fun getEventsByName(eventName: String): List<Event>

    /**
     * Removes every row matching both name and time, so identical duplicates all go.
     */
    @Query("DELETE FROM Events WHERE event_name=:eventName AND event_time=:eventTime")
    fun deleteEvent(eventName: String, eventTime: Long)

    @Query("DELETE FROM Events")
    fun dropEvents()

    @Insert
    fun insertEvent(event: Event)

    companion object {
        // Shared monitor that callers can synchronize on around database work.
        val dbLock: Any = Any()
        val processName: String

        init {
            // Application.getProcessName exists only from API 28; earlier versions get a fixed
            // string.
            processName = if (Build.VERSION.SDK_INT >= 28) {
                Application.getProcessName()
            } else {
                "process.name"
            }
        }
    }
}
