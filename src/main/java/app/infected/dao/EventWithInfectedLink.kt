package app.infected.dao

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

// An event together with all infected links attached to it
data class EventWithInfectedLink(
    @Embedded
    val event: Event,
    @Relation(
        parentColumn = "id",
        entityColumn = "url",
        associateBy = Junction(InfectedLinkEventCrossRef::class)
    )
    val links: List<InfectedLink>
)
