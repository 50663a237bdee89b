package com.lantavia.valdenor.sdk.database

import app.infected.dao.MaliciousEventsDao
import storage.BaseDatabase

/**
 * Exposes MaliciousEventsDao on top of the storage that BaseDatabase provides.
 */
internal abstract class MaliciousEventsDatabase : BaseDatabase() {
    abstract fun getEventDao(): MaliciousEventsDao
}
