/*
 * Stores scan error details, a keep-alive ping timestamp and a background-finish flag in a
 * private, unencrypted SharedPreferences file. Each setter and clearer opens its own editor and
 * applies asynchronously. Getters return null, zero or false when a key is missing.
 */
package app.evrovio

import android.content.Context
import android.content.SharedPreferences

class ScanPreferences(private val context: Context) {

    companion object {
        const val SCAN_ERROR_CODE_KEY = "evrovio_service_scan_error_code"
        const val SCAN_ERROR_MESSAGE_KEY = "evrovio_service_scan_error_message"
        const val LAST_KEEP_ALIVE_PING_CALL_TIMESTAMP_KEY = "evrovio_service_last_keep_alive_ping_call_timestamp"
        const val LAST_SCAN_FINISHED_IN_BACKGROUND_KEY = "evrovio_service_last_scan_finished_in_background"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("evrovio_service_shared_pref",
        Context.MODE_PRIVATE
    )

    fun setScanErrorCode(code: String) = prefs
        .edit().putString(SCAN_ERROR_CODE_KEY, code).apply()

    /**
     * Null means no code has been set, or it has been cleared.
     */
    fun getScanErrorCode(): String? = prefs.getString(SCAN_ERROR_CODE_KEY, null)

    fun clearScanErrorCode() = prefs.edit().remove(SCAN_ERROR_CODE_KEY).apply()

    fun setScanErrorMessage(message: String) = prefs
        .edit().putString(SCAN_ERROR_MESSAGE_KEY, message).apply()

    fun getScanErrorMessage(): String? = prefs.getString(SCAN_ERROR_MESSAGE_KEY, null)

    fun clearScanErrorMessage() = prefs.edit().remove(SCAN_ERROR_MESSAGE_KEY).apply()

    fun setKeepAlivePingTimestamp(timestamp: Long) = prefs
        .edit().putLong(LAST_KEEP_ALIVE_PING_CALL_TIMESTAMP_KEY, timestamp).apply()

    /**
     * Returns 0 when no timestamp has been stored, or after it has been cleared.
     */
    fun getKeepAlivePingTimestamp(): Long = prefs
        .getLong(LAST_KEEP_ALIVE_PING_CALL_TIMESTAMP_KEY, 0)

    fun clearKeepAlivePingTimestamp() = prefs
        .edit().remove(LAST_KEEP_ALIVE_PING_CALL_TIMESTAMP_KEY).apply()

    /**
     * Reading after a clear gives false, the same as never set, so the two states cannot be told
     * apart.
     */
    fun setLastScanFinishedInBackground(scanFinishedInBackground: Boolean) = prefs
        .edit().putBoolean(LAST_SCAN_FINISHED_IN_BACKGROUND_KEY, scanFinishedInBackground).apply()

    fun getLastScanFinishedInBackground(): Boolean = prefs
        .getBoolean(LAST_SCAN_FINISHED_IN_BACKGROUND_KEY, false)

    fun clearLastScanFinishedInBackground() = prefs
        .edit().remove(LAST_SCAN_FINISHED_IN_BACKGROUND_KEY).apply()

    /**
     * Clears the background flag, error code and error message, but leaves the keep-alive
     * timestamp in place.
     */
    fun clearAll() {
        clearLastScanFinishedInBackground()
        clearScanErrorCode()
        clearScanErrorMessage()
    }
}
