package com.lantavia.evrovio.model.issues_mgmt

import rn.g_2

/**
 * fixable and severity are kept as raw Ints, not as enum values.
 */
internal data class FennoLixItem(
    @g_2(name = "issue_id") val issueId: Int,
    val fixable: Int,
    val severity: Int,
    val params: List<Any>
)
