package com.lantavia.webprotectiondns.sdk.commands

/**
 * Traffic information
 */
data class ConnectionInfo(
        val appName: String,
        val packageName: String,
        val uid: Int,
        val ipAddress: String,
        val port: Int = 0,
        val protocol: Int = 0,
        var domain: String? = null
)
