/*
 * Answers Flutter method-channel calls for app usage statistics. resolveMethodCall maps the call's
 * method name through UsageStatsMethod and returns false only when it does not recognise the name;
 * otherwise queryUsageStats handles the call. That method checks usage-access permission, reads
 * the time range, aggregates per-package stats from UsageStatsManager and replies with a JSON list
 * built by the injected Moshi. Every path in queryUsageStats answers result once and returns true.
 */
package app.usage

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.tremend.oabd.oabd.MethodCallResolver
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.isUsageAccessPermissionGranted

class UsageStatsHandler(
    private val moshi: Moshi
) : MethodCallResolver {

    companion object {
        private val TAG = Companion::class.java.simpleName
    }

    override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity,
        channel: MethodChannel?
    ): Boolean {

        // This is null for a null or unrecognised method name, and the call is then left
        // unanswered here.
        val usageStatsMethod = UsageStatsMethod.findByMethodName(call.method)
        if (usageStatsMethod == null) {
            return false
        } else when (usageStatsMethod) {
            UsageStatsMethod.GET_USAGE_STATS -> {
                return queryUsageStats(call, result, activity)
            }
        }
    }

    private fun queryUsageStats(call: MethodCall, result: MethodChannel.Result, context: Context): Boolean {
        if (!isUsageAccessPermissionGranted(context)) {
            result.error(
                "usageAccessPermissionNotGranted",
                "Usage Access permission is required in order to get app usage stats",
                null
            )
            return true
        }

        // Only Long values are accepted, and anything else, including an absent key, becomes null.
        // Flutter's standard codec sends Dart ints that fit in 32 bits as Integer, so a small
        // value such as 1000 ends in the missingRequiredParams error.
        val startMillis = call.argument<Any>("startMillis")
        val startMillisLong = if (startMillis is Long) {
            startMillis
        } else {
            null
        }
        val endMillis = call.argument<Any>("endMillis")
        val endMillisLong = if (endMillis is Long) {
            endMillis
        } else {
            null
        }

        return if (startMillisLong != null && endMillisLong != null) {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // Entries are keyed by package name, and each one becomes one AppUsageStats.
            val usageStats = usageStatsManager.queryAndAggregateUsageStats(startMillisLong, endMillisLong)
            result.success(
                moshi.adapter<List<AppUsageStats>>(
                    Types.newParameterizedType(
                        List::class.java,
                        AppUsageStats::class.java)
                ).toJson(
                    usageStats.entries.map {
                        AppUsageStats(
                            packageName = it.key,
                            totalTimeInForeground = it.value.totalTimeInForeground,
                            totalTimeVisible = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                null
                            } else {
                                it.value.totalTimeVisible
                            }
                        )
                    }
                )
            )
            true
        } else {
            result.error(
                "missingRequiredParams",
                "startMillis and endMillis are required in order to get app usage stats",
                null
            )
            true
        }
    }
}
