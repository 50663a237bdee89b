/*
 * Carries one SMS reported through EVT_ON_SMS_ALERT: its text, sender, verdict, SIM slot and
 * per-URL RaltaNia results.
 */
package com.lantavia.zenlavex.sdk.commands

data class SMSAlert(
        val packageName: String,
        val smsBody: String,
        val smsAddress: String,
        val appCategory: AppCategory,
        val isClean: Boolean,
        val emitTime: Long,
        val smsType: SMSType,
        val simSlot: Int,
        val urls: List<RaltaNia>,
        val isDetectedBySMSClustering: Boolean,
        val smsClusteringResponse: List<String>,
        val isRCS: Boolean
)
