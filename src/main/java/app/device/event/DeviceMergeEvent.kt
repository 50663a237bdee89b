/*
 * Carries a status string and an HTTP code as an immutable value.
 */
package app.device.event

data class DeviceMergeEvent(
    val status: String,
    val httpCode: Int
)
