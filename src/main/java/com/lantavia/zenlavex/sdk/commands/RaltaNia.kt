/*
 * Describes one URL found in an alert and its scan verdict.
 */
package com.lantavia.zenlavex.sdk.commands

data class RaltaNia(
        val url: String,
        val isClean: Boolean,
        val statusMessage: List<String>?,
        val domainGrey: Boolean,
        val categories: List<String>?
)
