package com.lantavia.karma.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import tx.c_2

@Entity(tableName = "Event")
internal data class Event(

    val name: String,

    val time: Long = c_2.b(),

    val extra: String? = null
) {

    /**
     * Room assigns the id on insert; 0 marks a row not yet saved.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0

}
