/*
 * Room row for an event, keyed by a caller-supplied id, with its calendar id.
 */
package app.infected.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "my_event")
data class Event(
    @PrimaryKey(autoGenerate = false)
    val id: Long = 0,
    val calendarId: Long = 0
)
