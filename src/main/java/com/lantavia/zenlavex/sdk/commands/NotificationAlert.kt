/*
 * Describes one inspected notification: its source package, clean flag, app category, text fields,
 * emit time, flags and extracted URLs.
 */
package com.lantavia.zenlavex.sdk.commands

data class NotificationAlert(
    val packageName: String,
    val isClean: Boolean,
    val appCategory: AppCategory,
    val id: Int,
    val title: String?,
    val text: String?,
    val bigText: String?,
    val subText: String?,
    val emitTime: Long,
    val flags: Int,
    val urls: List<RaltaNia>,
)
