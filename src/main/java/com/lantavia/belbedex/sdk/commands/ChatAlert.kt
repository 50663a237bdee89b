/*
 * One chat scan result: a clean flag, the app category, the URLs, the source, the package and the
 * emit time.
 */
package com.lantavia.belbedex.sdk.commands

data class ChatAlert(
        val isClean: Boolean,
        val appCategory: AppCategory,
        val urls: List<RaltaNia>,
        val source: Source,
        val packageName: String,
        val emitTime: Long
)
