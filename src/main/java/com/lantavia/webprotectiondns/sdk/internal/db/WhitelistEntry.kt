package com.lantavia.webprotectiondns.sdk.internal.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An allow-listed domain and the time (ms) its entry expires.
 */
@Entity(tableName = "whitelistedDomains")
data class WhitelistEntry(
    @PrimaryKey @ColumnInfo(name = "domain_name") val domain: String,
    @ColumnInfo(name = "domain_timeout") val timeout: Long
)
