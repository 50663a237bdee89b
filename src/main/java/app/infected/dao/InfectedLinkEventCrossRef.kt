/*
 * Room join row linking one url to one event id, giving the many-to-many pairing between links and
 * events.
 */
package app.infected.dao

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each url–id pair is stored once; removing either parent row cascades to its pairings.
 */
@Entity(
    tableName = "event_with_infected_link",
    primaryKeys = ["url", "id"],
    indices = [Index(value = ["id"])],
    foreignKeys = [
        ForeignKey(
            entity = Event::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("id"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = InfectedLink::class,
            parentColumns = arrayOf("url"),
            childColumns = arrayOf("url"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class InfectedLinkEventCrossRef(
    val url: String,
    val id: Long
)
