/*
 * Room entity for one cached event row, with extras kept as a JSON string and time defaulting to
 * Clock.now().
 */
package com.lantavia.karma.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import time.Clock

@Entity(tableName = "Events")
internal data class Event(

    @ColumnInfo(name = "event_name")
    val name: String,

    @ColumnInfo(name = "event_time")
    val time: Long = Clock.now(),

    @ColumnInfo(name = "extra_data")
    val extra: String? = null
) {

    /**
     * Zero means unset, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0

}
