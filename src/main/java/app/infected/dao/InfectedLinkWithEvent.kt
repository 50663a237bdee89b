package app.infected.dao

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

// An infected link together with all events that contain it
data class InfectedLinkWithEvent(
    @Embedded
    val infectedLink: InfectedLink,
    @Relation(
        parentColumn = "url",
        entityColumn = "id",
        associateBy = Junction(InfectedLinkEventCrossRef::class)
    )
    val events: List<Event>
)
