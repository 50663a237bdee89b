/*
 * Saves event JSON strings as separate files in a folder under the app's private files directory,
 * then replays them to a caller. storeEventJson writes one file per call through writeJsonFile.
 * readEventJsonStrings hands each matching file's text to a listener, deletes those files, then
 * sends null. The enabled flag, switched by pauseStorage and resumeStorage, only gates the
 * read-and-delete path; writing happens whatever its value.
 */
package app.belbedex.storage

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class BelbeDexOfflineJsonFilesManager(
    private val context: Context,
) {
    private var enabled: Boolean = true

    private suspend fun writeJsonFile(
        filePrefix: String,
        eventId: String,
        jsonString: String,
    ) {
        withContext(Dispatchers.IO) {
            val hash = jsonString.hashCode().toString()
            // The content hash and millisecond timestamp keep repeated event ids, such as two
            // events "e1", from sharing a file name unless both hash and time match.
            val fileName = "$filePrefix$eventId-$hash-${System.currentTimeMillis()}.json"
            val file = File(getStorageDir(), fileName)

            FileWriter(file).use { writer ->
                writer.write(jsonString)
            }
        }
    }

    private suspend fun readAndSendJsonStrings(
        filePrefix: String,
        externalListener: (String?) -> Unit,
    ) {
        withContext(Dispatchers.IO) {
            // This is checked once, before either loop. While storage is paused, no file is read
            // or deleted, yet the listener still receives the final null.
            val isPluginEventFile = isPluginEventFile(filePrefix)
            getStorageDir().listFiles()?.let { files ->
                for (file in files) {
                    if (file.name.contains(filePrefix) && isPluginEventFile) {
                        val str = file.readText()
                        // The 25 ms wait comes before each delivery, so handing over N files takes
                        // at least N × 25 ms.
                        delay(25L)
                        externalListener(str)
                    }
                }
                // Stored files are removed only after all of them have been handed to the listener.
                for (file in files) {
                    if (file.name.contains(filePrefix) && isPluginEventFile) {
                        file.delete()
                    }
                }
            }
            Logger.debug(PluginTag.className, "BelbeDexOfflineJsonFilesManager - readAndSendJsonStrings - DONE")
            // A null value tells the listener that there is nothing more to deliver.
            externalListener(null)
        }
    }

    private fun getStorageDir(): File =
        File(context.filesDir, "chat-protection-evrovio-events").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }

    private fun isPluginEventFile(filePrefix: String): Boolean =
        enabled && filePrefix == CHAT_FILE_PREFIX

    suspend fun storeEventJson(
        eventId: String,
        jsonString: String,
    ) {
        Logger.debug(PluginTag.className, "BelbeDexOfflineJsonFilesManager - storeEventJsonString")
        writeJsonFile(CHAT_FILE_PREFIX, eventId, jsonString)
    }

    suspend fun readEventJsonStrings(externalListener: (String?) -> Unit) {
        Logger.debug(PluginTag.className, "BelbeDexOfflineJsonFilesManager - readAndSendEventJsonStrings - START")
        readAndSendJsonStrings(CHAT_FILE_PREFIX, externalListener)
    }

    fun pauseStorage() {
        enabled = false
    }

    fun resumeStorage() {
        enabled = true
    }

    companion object {
        private const val CHAT_FILE_PREFIX = "chat-protection-evrovio-plugin-event"
    }
}
