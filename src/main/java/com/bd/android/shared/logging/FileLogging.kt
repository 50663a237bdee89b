/*
 * Appends UTF-8 lines to a file in the app's internal storage, but only while a boolean preference
 * is set, which start and stop switch on and off. initLogFile must run before anything else: until
 * it sets the file and the preferences, isLoggingEnabled reads false, so logToFile writes nothing
 * and start and stop have no effect. The file and preferences are shared by every caller of this
 * object. getLogTrace and removeConnectSource are separate text helpers.
 */
package com.bd.android.shared.logging

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Object for handling logs, by storing it in an internal file.
 * */
object FileLogging {

    private const val PREF_LOGS_KEY_LOGS_ENABLED = "com.lantavia.logs.evrovio.enable.state"
    private var logFile: File? = null
    private var loggingSharedPrefs: SharedPreferences? = null

    @JvmStatic
    fun getLogTrace() = StringBuilder().apply {
        val stackElements = Thread.currentThread().stackTrace
        val filteredStackElements = stackElements.filter {
            // Keeps only frames whose text matches one of the two package prefixes, and drops this
            // method's own frame.
            Regex("^.*(com\\.bitdefender\\..*\\.sdk|com\\.bd\\.android).*\$").containsMatchIn(it.toString()) && !it.toString()
                .contains("getLogTrace")
        }
        filteredStackElements.forEach {
            append("        ").append("$it").append("\n")
        }
    }.toString()

    /**
     * Reads false both before initLogFile has run and when the key has never been written.
     */
    private fun isLoggingEnabled(): Boolean = loggingSharedPrefs?.getBoolean(PREF_LOGS_KEY_LOGS_ENABLED, false) ?: false

    @JvmStatic
    fun logToFile(message: String) {
        if (isLoggingEnabled()) {
            var fileOutputStream: FileOutputStream? = null
            try {
                @Suppress("BlockingMethodInNonBlockingContext")
                fileOutputStream = FileOutputStream(logFile, true)
                fileOutputStream.write((message + "\n").toByteArray(Charsets.UTF_8))
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs even when the write fails; if opening the stream threw, the stream is still
                // null and nothing is closed.
                fileOutputStream?.close()
            }
        }
    }

    @JvmStatic
    fun removeConnectSource(jsonString: String): String {
        // Removes the key, its flat object value and one trailing comma, e.g.
        // {"a":1,"connect_source":{"x":2},"b":3} becomes {"a":1,"b":3}.
        return Regex("\"connect_source\"\\s*:\\s*\\{[^}]*\\}\\s*,?").replace(jsonString, "")
    }

    private fun setLoggingEnabled(enabled: Boolean) {
        loggingSharedPrefs?.edit()?.putBoolean(PREF_LOGS_KEY_LOGS_ENABLED, enabled)?.apply()
    }

    fun initLogFile(context: Context) {
        // Calling this again replaces both the file and the preferences.
        logFile = File(context.filesDir, "evrovio-logs.txt")

        //creating logging state preference
        loggingSharedPrefs = context.getSharedPreferences("evrovio-logs", Context.MODE_PRIVATE)
    }

    fun isEnabled(): Boolean = isLoggingEnabled()

    fun start() {
        setLoggingEnabled(true)
    }

    fun stop() {
        setLoggingEnabled(false)
    }

}
