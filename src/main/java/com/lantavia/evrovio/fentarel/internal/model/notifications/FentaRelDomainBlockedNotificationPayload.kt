/*
 * Carries a blocked domain, its threat list and a timestamp.
 */
package com.lantavia.evrovio.fentarel.internal.model.notifications

internal data class FentaRelDomainBlockedNotificationPayload(
    val domain: String,
    val threats: List<String>,
    val timestamp: Long
)
