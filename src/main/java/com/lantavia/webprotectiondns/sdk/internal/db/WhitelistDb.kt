/*
 * Keeps one process-wide Room database for the whitelist, built lazily by initialize with
 * double-checked locking on a volatile field. initialize must run before getInstance, which throws
 * on a null instance, and clearInstance closes the database so that a later initialize builds a
 * new one.
 */
package com.lantavia.webprotectiondns.sdk.internal.db

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase


abstract class WhitelistDb : RoomDatabase() {

    abstract val dao: WhitelistDao

    companion object {
        @Volatile
        private var instance: WhitelistDb? = null

        fun clearInstance() {
            instance?.close()
            instance = null
        }

        fun getInstance(): WhitelistDb = instance!!

        fun initialize(context: Context) {
            if (instance == null) {
                synchronized(WhitelistDb::class) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            WhitelistDb::class.java, "Whitelist.db"
                        ).build()
                    }
                }
            }
        }
    }
}
