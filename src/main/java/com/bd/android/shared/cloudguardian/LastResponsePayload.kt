package com.bd.android.shared.cloudguardian

/**
 * The body given back for an HTTP failure while the circuit is open: the failed request's error.
 */
internal data class LastResponsePayload(
    val error: String,
)
