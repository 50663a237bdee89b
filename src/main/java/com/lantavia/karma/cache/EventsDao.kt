package com.lantavia.karma.cache

import android.app.Application
import android.os.Build
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface EventsDao {

    /**
     * Filters on the row id, not on time, whatever the parameter name.
     */
    @Query("SELECT * FROM Event WHERE id<=:timestamp")
    fun getEventsList(timestamp: Long): List<Event>

    @Query("SELECT * FROM Event WHERE name=:eventName")
    fun getEventsByName(eventName: String): List<Event>

    /**
     * Deletes every row matching both name and time, so identical entries go together.
     */
    @Query("DELETE FROM Event WHERE name=:eventName AND time=:eventTime")
    fun deleteEvent(eventName: String, eventTime: Long)

    @Query("DELETE FROM Event")
    fun dropEvents()

    @Insert
    fun insertEvent(event: Event)

    companion object {
        val dbLock: Any = Any()
        val processName: String

        init {
            // Application.getProcessName exists only from API 28, so older versions get a fixed
            // placeholder.
            processName = if (Build.VERSION.SDK_INT >= 28) {
                Application.getProcessName()
            } else {
                "process.name"
            }
        }
    }
}
