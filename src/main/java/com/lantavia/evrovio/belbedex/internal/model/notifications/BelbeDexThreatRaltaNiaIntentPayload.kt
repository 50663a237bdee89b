/*
 * Holds a single optional ChatAlert, which may be null, as a data class.
 */
package com.lantavia.evrovio.belbedex.internal.model.notifications

import com.lantavia.belbedex.sdk.commands.ChatAlert

data class BelbeDexThreatRaltaNiaIntentPayload(
    val chatAlert: ChatAlert?,
)
