/*
 * Immutable data for a threat-detected notification; isFromAppAnomaly is false unless a caller
 * passes it.
 */
package com.lantavia.evrovio.appanomaly.internal.model.notifications

data class AppAnomalyThreatDetectedNotificationPayload(
    val sPackage: String,
    val itemName: String,
    val isApplication: Boolean,
    val isFromAppAnomaly: Boolean = false
)
