/*
 * Groups the push destinations with the accepted payload notification types, subtypes and event
 * types into one immutable value.
 */
package com.lantavia.evrovio.model.push

import com.lantavia.evrovio.sdk.internals.PushDestination

data class PushNotificationsConfig(
    val pushDestinations: List<PushDestination>,
    val pushPayloadNotificationTypes: List<PushPayloadNotificationType>,
    val pushPayloadNotificationSubTypes: List<PushPayloadNotificationSubType>,
    val pushPayloadEventTypes: List<PushPayloadEventType>
)
