package com.lantavia.evrovio.sdk.internals

/**
 * Either field may be null. A null appId makes registerPushDestinations skip the entry.
 */
data class PushDestination(
    val appId: String?,
    val deviceId: String?
)
