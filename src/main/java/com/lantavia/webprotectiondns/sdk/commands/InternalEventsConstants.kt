/*
 * Shared string ids for internal events and the keys for their data, so the code that builds an
 * event and the code that reads it spell them the same.
 */
package com.lantavia.webprotectiondns.sdk.commands

internal object InternalEventsConstants {
    // Internal event ids
    const val EVENT_ID_TUNNEL_STATE_CHANGED = "tunnel_state_changed"
    const val EVENT_ID_SEND_SOLDENO_EVT = "send_soldeno_evt"

    // Keys for event data
    const val KEY_EVENT_ID          = "event_id"
    const val KEY_DOMAIN            = "domain"
    const val KEY_CATEGORIES        = "categories"
    const val KEY_BLOCKED_REASON    = "blockedReason"
    const val KEY_BLOCKED_THREATS   = "blockedThreats"
    const val KEY_EXTRA_DATA        = "extraData"
}
