/*
 * Supplies extra key-value pairs that the keep-alive handler adds, as strings, to each event.
 */
package com.lantavia.karma.keepalive

interface KeepAliveExtraData {
    fun getExtraData(): Map<String, Any>
}
