/*
 * Alert payload carried by EVT_ALERT; packageName may be null and timestamp defaults to 0.
 */
package com.lantavia.appanomaly.sdk.commands

data class AppAnomalyAlert(val packageName: String?, val code: AlertStatusCode, val type: AlertType, val timestamp: Long = 0)
