/*
 * Pairs an alive flag with an optional last (integer, nullable string) response.
 */
package com.bd.android.shared.cloudguardian


data class IsServiceAliveResponse(
    val isServiceAlive: Boolean,
    val lastResponse: Pair<Int, String?>?
)
