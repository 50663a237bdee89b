package cloudguardian

import kotlinx.serialization.Serializable

/**
 * The body given back for an HTTP failure while the circuit is open: the failed request's error.
 */
@Serializable
data class ErrorResponse(
    val error: String,
)
