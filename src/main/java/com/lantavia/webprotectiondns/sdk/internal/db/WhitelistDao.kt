package com.lantavia.webprotectiondns.sdk.internal.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The allow-listed domains of web protection, one row per domain (table whitelistedDomains).
 */
@Dao
interface WhitelistDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: WhitelistEntry)

    @Query("SELECT * FROM whitelistedDomains")
    fun getAll(): List<WhitelistEntry>

    @Query("DELETE FROM whitelistedDomains WHERE domain_name = :domain")
    fun remove(domain: String)

    @Query("DELETE FROM whitelistedDomains")
    fun dropEvents()
}
