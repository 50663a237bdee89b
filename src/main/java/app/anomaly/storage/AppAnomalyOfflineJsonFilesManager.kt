/*
 * Writes each event JSON string to its own file in a directory under the app's files dir, and
 * later hands every stored string to a listener and deletes the files. Storing and reading both
 * use the same plugin-event prefix, and the work runs on the IO dispatcher. Reading is gated by
 * the enabled flag, which enable and disable toggle, but storing is not. The listener receives
 * each file's text, then the files are deleted, then it gets null.
 */
package app.anomaly.storage

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Stores plugin event JSON strings as files and hands them back to a listener.
 */
class AppAnomalyOfflineJsonFilesManager(private val context: Context) {

    /**
     * This is recomputed on every access and creates the directory if it is missing, so callers
     * never have to create it first.
     */
    private val storageDir: File
        get() {
            val dir = File(context.filesDir, "$BASE_FILE_NAME-events")
            if (!dir.exists()) {
                dir.mkdir()
            }
            return dir
        }

    /**
     * Only isPluginEventFile reads this flag, so disabling stops reading and deleting but not
     * storing.
     */
    private var enabled = true

    private suspend fun storeJsonString(
        filePrefix: String,
        eventId: String,
        jsonString: String
    ) = withContext(Dispatchers.IO) {
        val uniqueStringBasedOnJson = jsonString.hashCode().toString()
        // There is no separator between prefix and id. For example, id "42" gives
        // "app-anomaly-evrovio-plugin-event42-<hash>-<millis>.json", so identical JSON stored at
        // different milliseconds gets separate files.
        val fileName = "$filePrefix$eventId-$uniqueStringBasedOnJson-${System.currentTimeMillis()}.json"
        val fileToWrite = File(storageDir, fileName)
        FileWriter(fileToWrite).use { writer ->
            writer.write(jsonString)
        }
    }

    private suspend fun readAndSendJsonStrings(filePrefix: String, externalListener: (jsonRawString: String?) -> Unit) = withContext(Dispatchers.IO) {

        // This is checked once up front. When it is false, no file is read or deleted, but the
        // listener still receives the final null.
        val canReadAndDeleteEvents = isPluginEventFile(filePrefix)

        // listFiles can return null, for example on an I/O error. In that case only the null is
        // sent.
        storageDir.listFiles()?.let { listFiles ->
            listFiles.iterator().forEach { eventFile ->
                if (eventFile.name.contains(filePrefix) && canReadAndDeleteEvents) {
                    val jsonString = eventFile.readText()
                    delay(25)
                    externalListener(jsonString)
                }
            }
            // Files are deleted only after every file has been delivered. If the listener throws
            // during the first pass, no file is deleted.
            listFiles.iterator().forEach { eventFile ->
                if (eventFile.name.contains(filePrefix) && canReadAndDeleteEvents) {
                    eventFile.delete()
                }
            }
        }

        Logger.debug(
            PluginTag.className,
            "$CLASS_PREFIX readAndSendJsonStrings - DONE"
        )
        externalListener(null) // a final null marks the end of the stored strings
    }

    private fun isPluginEventFile(filePrefix: String): Boolean {
        // Only the plugin event prefix is handled, and only while enabled.
        return enabled && filePrefix == "$BASE_FILE_NAME-$PLUGIN_EVENTS_NAME"
    }

    suspend fun storeEventJsonString(eventId: String, jsonString: String){
        Logger.debug(PluginTag.className, "$CLASS_PREFIX storeEventJsonString")
        storeJsonString("$BASE_FILE_NAME-$PLUGIN_EVENTS_NAME", eventId, jsonString)
    }

    suspend fun readAndSendEventJsonStrings(externalListener: (jsonRawString: String?) -> Unit){
        Logger.debug(PluginTag.className, "$CLASS_PREFIX readAndSendEventJsonStrings - START")
        readAndSendJsonStrings("$BASE_FILE_NAME-$PLUGIN_EVENTS_NAME", externalListener)
    }

    fun disable(){
        enabled = false
    }

    fun enable(){
        enabled = true
    }

    companion object {
        private const val BASE_FILE_NAME = "app-anomaly-evrovio"
        private const val PLUGIN_EVENTS_NAME = "plugin-event"
        private const val CLASS_PREFIX = "AppAnomalyOfflineJsonFilesManager -"
    }
}
