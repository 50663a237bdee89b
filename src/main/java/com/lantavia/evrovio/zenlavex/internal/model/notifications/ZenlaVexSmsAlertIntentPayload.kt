/*
 * Wraps a possibly null SMSAlert as a single-field intent payload.
 */
package com.lantavia.evrovio.zenlavex.internal.model.notifications

import com.lantavia.zenlavex.sdk.commands.SMSAlert

internal data class ZenlaVexSmsAlertIntentPayload(
    val smsAlert: SMSAlert?
)
