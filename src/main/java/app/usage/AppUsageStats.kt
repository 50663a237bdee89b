/*
 * Per-package usage times sent as JSON by UsageStatsHandler; totalTimeVisible is null below
 * Android Q.
 */
package app.usage

data class AppUsageStats(
    val packageName: String,
    val totalTimeInForeground: Long,
    val totalTimeVisible: Long?,
)
