/*
 * Holds one recorded failure: the caller's timestamp, message, error code and HTTP status.
 */
package circuitbreaker

internal data class FailedRequestInfo(
    val timestamp: Long,
    val error: String?,
    val errorCode: Int?,
    val httpErrorCode: Int?,
)
