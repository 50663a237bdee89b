/*
 * Room database for cached Event rows, kept as one instance per process.
 */
package com.lantavia.karma.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Event::class], version = 1, exportSchema = false)
internal abstract class EventsDB : RoomDatabase() {

    abstract fun eventsDao(): EventsDao

    companion object {
        @Volatile
        private var INSTANCE: EventsDB? = null

        /**
         * Throws NullPointerException if init has not run yet.
         */
        @JvmStatic
        fun getInstance(): EventsDB = INSTANCE!!

        @JvmStatic
        fun init(context: Context) {
            // Double-checked locking: repeated calls keep the first instance. The application
            // context is stored rather than the caller's, and allowMainThreadQueries lets DAO
            // calls run on the main thread.
            INSTANCE ?: synchronized(EventsDB::class) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    EventsDB::class.java,
                    "KarmaEvents.db"
                ).allowMainThreadQueries()
                    .build().also { INSTANCE = it }
            }
        }
    }
}
