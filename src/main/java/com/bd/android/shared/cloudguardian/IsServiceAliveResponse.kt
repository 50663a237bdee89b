package com.bd.android.shared.cloudguardian

import hs.q_2

/**
 * lastResponse is nullable, so a response may carry no previous result.
 */
data class IsServiceAliveResponse(
    val isServiceAlive: Boolean,
    val lastResponse: q_2<Int, String>?
)
