/*
 * Whether the SMS in an SMSAlert was received or sent.
 */
package com.lantavia.zenlavex.sdk.commands

enum class SMSType {
    RECEIVED,
    SENT
}
