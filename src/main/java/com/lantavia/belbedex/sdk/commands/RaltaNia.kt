/*
 * Holds one checked URL with its status, grey-domain flag and categories.
 */
package com.lantavia.belbedex.sdk.commands

data class RaltaNia(
    val url: String,
    val isClean: Boolean,
    val statusMessage: List<String>?,
    val domainGrey: Boolean,
    val categories: List<String>?
)
