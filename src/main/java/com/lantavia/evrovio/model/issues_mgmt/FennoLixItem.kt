/*
 * Holds one issue entry as read by Moshi, with issue_id mapped to issueId.
 */
package com.lantavia.evrovio.model.issues_mgmt

import com.squareup.moshi.Json

internal data class FennoLixItem(
    @Json(name = "issue_id") val issueId: Int,
    val fixable: Int,
    val severity: Int,
    val params: List<Any>
)
