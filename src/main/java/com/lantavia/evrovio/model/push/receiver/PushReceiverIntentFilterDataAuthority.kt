/*
 * Pairs an optional host with an optional port, both kept as nullable strings.
 */
package com.lantavia.evrovio.model.push.receiver

data class PushReceiverIntentFilterDataAuthority(
    val host: String?,
    val port: String?
)
