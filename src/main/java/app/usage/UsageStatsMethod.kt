/*
 * Maps channel method names to handled operations; findByMethodName returns null for a null or
 * unknown name.
 */
package app.usage

enum class UsageStatsMethod(val methodName: String) {
    GET_USAGE_STATS("getUsageStats");

    companion object {
        fun findByMethodName(methodName: String?): UsageStatsMethod? = methodName?.let {
            enumValues<UsageStatsMethod>().find { method ->
                method.methodName == methodName
            }
        }
    }
}
