package cloudguardian

/**
 * Whether a call may go to the service; when not, fallback holds the last failure's status code
 * and body.
 */
data class ServiceAliveResponse(
    val isAlive: Boolean,
    val fallback: Pair<Int, String?>?,
)
