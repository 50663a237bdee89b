package app.offline.events

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class OfflineJsonFilesManager(private val context: Context) {

    // Flag to enable or disable processing of stored files
    private var enabled  = true

    companion object {
        private const val PREFIX_PLUGIN_EVENT = "main-evrovio-plugin-event"

    }

    // Ensure the directory for events exists
    private fun ensureEventsDirectory(): File {
        val dir = File(context.filesDir, "main-evrovio-events")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    // General function to store JSON string for a given file prefix
    private suspend fun writeJsonString(filePrefix: String, eventId: String, jsonString: String) = withContext(
        Dispatchers.IO) {
        // Generate a unique filename using the content hash and timestamp
        val uniqueId = jsonString.hashCode().toString()
        // Example: eventId "7" and hash 99 give main-evrovio-plugin-event7-99-<millis>.json; a
        // negative hash adds a second dash.
        val fileName = "$filePrefix${eventId}-${uniqueId}-${System.currentTimeMillis()}.json"
        val file = File(ensureEventsDirectory(), fileName)
        FileWriter(file).use { writer ->
            writer.write(jsonString) // Write the event data to file
        }
    }

    // Check if processing is enabled and the prefix is the plugin event prefix
    private fun acceptsFilePrefix(filePrefix: String): Boolean {
        return enabled && filePrefix == PREFIX_PLUGIN_EVENT
    }

    // Store the event JSON string for a specific event type
    suspend fun storeEventJsonString(eventId: String, jsonString: String) {
        Logger.debug(PluginTag.className,"MainOfflineJsonFilesManager - storeEventJsonString")
        writeJsonString(PREFIX_PLUGIN_EVENT, eventId, jsonString)
    }

    // General function to read and send JSON strings from files matching a specific prefix
    private suspend fun readAndSendJsonStrings(filePrefix: String, externalListener: (String?) -> Unit) = withContext(
        Dispatchers.IO) {
        // When disabled, matching files are neither sent nor deleted and remain on disk.
        val shouldProcessRequests = acceptsFilePrefix(filePrefix)
        val eventsDir = ensureEventsDirectory()
        // listFiles returns null on error; then nothing is processed.
        val files = eventsDir.listFiles()

        // Read and process each file matching the prefix
        files?.forEach { file ->
            if (file.name.startsWith(filePrefix)) {
                if (shouldProcessRequests) {
                    val jsonString = file.readText()
                    // Cancellation can take effect at this delay; nothing is then deleted, so
                    // files already sent are sent again later.
                    delay(25)
                    externalListener.invoke(jsonString) // Invoke external listener to handle the JSON string
                }
            }
        }

        // Delete files after processing
        files?.forEach { file ->
            if (file.name.startsWith(filePrefix)) {
                if (shouldProcessRequests) {
                    // Deletion uses the same listing as sending, so files written during the pass
                    // stay for the next one.
                    file.delete()
                }
            }
        }
        Logger.debug(PluginTag.className,"MainOfflineJsonFilesManager - readAndSendJsonStrings - DONE")
        // Null marks the end of a pass and is sent even when disabled or when no file exists.
        externalListener.invoke(null)
    }



    // Read and send event JSON strings
    suspend fun readAndSendEventJsonStrings(externalListener: (String?) -> Unit) {
        Logger.debug(PluginTag.className,"MainOfflineJsonFilesManager - readAndSendEventJsonStrings - START")
        readAndSendJsonStrings(PREFIX_PLUGIN_EVENT, externalListener)
    }


    // Disable processing of stored files
    fun disable() {
        enabled = false
    }

    // Enable processing of stored files
    fun enable() {
        enabled = true
    }
}
