/*
 * Gson-serialisable method, field and value strings, each written under a JSON key of the same
 * name.
 */
package com.bd.android.shared.cloudguardian

internal data class ErrorItem(
    @field:com.google.gson.annotations.SerializedName("method") private val method: String,
    @field:com.google.gson.annotations.SerializedName("field") private val field: String,
    @field:com.google.gson.annotations.SerializedName("value") private val value: String,
)
