/*
 * Holds a scheme string and a list of host and port authority entries.
 */
package com.lantavia.evrovio.model.push.receiver

data class PushReceiverConfig(
    val intentFilterDataSchema: String,
    val intentFilterDataAuthorities: List<PushReceiverIntentFilterDataAuthority>
)
