/*
 * Room row for one link, keyed by its url text rather than a generated id, with a type label and
 * last scan time.
 */
package app.infected.dao

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "infected_link", indices = [Index(value = ["url"], unique = true)])
data class InfectedLink(
    @PrimaryKey(autoGenerate = false)
    val url: String = "",
    val type: String = "",
    val scanTimestamp: Long = 0      // last scan for this link
)
