package com.lantavia.applock.sdk.commands

/**
 * Holds data about a saved trusted WiFi
 */
data class TrustedWifi(
    val ssid: String?,
    val bssid: String?,
    val latitude: Double?,
    val longitude: Double?,
    /**
     * Time when this WiFi was added to the trusted list, in milliseconds
     */
    val timestamp: Long
)
