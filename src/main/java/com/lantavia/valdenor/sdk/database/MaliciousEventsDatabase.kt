/*
 * Room generates the implementation, and getEventDao exposes the DAO for malicious events.
 */
package com.lantavia.valdenor.sdk.database

import app.infected.dao.MaliciousEventsDao
import androidx.room.RoomDatabase

abstract class MaliciousEventsDatabase : RoomDatabase() {
    abstract fun getEventDao(): MaliciousEventsDao
}
