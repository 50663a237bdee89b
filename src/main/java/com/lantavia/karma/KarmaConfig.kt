/*
 * Holds sensor settings; @JvmOverloads lets Java callers omit the three defaulted trailing values.
 */
package com.lantavia.karma

data class KarmaConfig @JvmOverloads constructor(
    val sensorName: String,
    val displayName: String,
    val syncIntervalMinutes: Int = 15,
    val kURL: String = "https://api.example/karma/input",
    val productKeepAlive: Boolean = true
)
