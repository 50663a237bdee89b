package app.evrovio.logging

/**
 * Plain flag holder. EvroVioLogger keeps its own flags and never reads these.
 */
object LogSettings {
    private var loggingEnabled = false
    private var methodCallLogsEnabled = false

    val isEnabled
        get() = loggingEnabled

    val isMethodCallLoggingEnabled
        get() = methodCallLogsEnabled

    fun setEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun setMethodCallLoggingEnabled(enabled: Boolean) {
        methodCallLogsEnabled = enabled
    }
}
