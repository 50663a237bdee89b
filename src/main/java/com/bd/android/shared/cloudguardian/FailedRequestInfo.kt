package com.bd.android.shared.cloudguardian

/**
 * Data class which holds information about a failed request.
 */
internal data class FailedRequestInfo(
    val timestamp: Long,
    val error: String?,
    val errorCode: Int?,
    val httpErrorCode: Int?,
)
