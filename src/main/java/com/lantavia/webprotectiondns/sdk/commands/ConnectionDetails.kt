/*
 * Immutable pair of an IP string and a Long timestamp.
 */
package com.lantavia.webprotectiondns.sdk.commands

data class ConnectionDetails(
        val ip: String,
        val timestamp: Long
)
