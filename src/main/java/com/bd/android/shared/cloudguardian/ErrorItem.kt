package com.bd.android.shared.cloudguardian

/**
 * All three fields are non-null strings and private to the class.
 */
internal data class ErrorItem(
    @field:wm.c_2("method") private val method: String,
    @field:wm.c_2("field") private val field: String,
    @field:wm.c_2("value") private val value: String,
)
