package cloudguardian

/**
 * One failed request as reported with a throttle event: where it failed and with what.
 */
data class ErrorItem(
    val serviceName: String,
    val location: String,
    val message: String,
)
