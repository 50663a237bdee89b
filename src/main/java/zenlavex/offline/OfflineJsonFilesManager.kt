/*
 * Buffers event JSON strings as files in an app-private directory, then replays them to a listener
 * and deletes them. storeEventJson writes one file per call. readAndSendEventJsonStrings reads the
 * matching files on the IO dispatcher, hands each one to the listener, deletes them, and finally
 * calls the listener with null to mark the end. The enabled flag, toggled by enable and disable,
 * gates only reading and deletion; files are still written while it is off.
 */
package zenlavex.offline

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class OfflineJsonFilesManager(private val context: Context) {

  private var enabled: Boolean = true

  companion object {
    private const val FILE_EXTENSION = ".json"
  }

  /**
   * Recomputed on every access, creating the directory on first use and ignoring the result of
   * mkdir.
   */
  private val storageDirectory: File
    get() {
      val externalFilesDir = File(context.filesDir, "scam-alert-evrovio-events")
      if (!externalFilesDir.exists()) {
        externalFilesDir.mkdir()
      }
      return externalFilesDir
    }

  @Suppress("FunctionOnlyReturningConstant")
  private fun isEnabledFor(filePrefix: String): Boolean {
    return enabled &&
        filePrefix == "scam-alert-evrovio-plugin-event"
  }

  private suspend fun writeJsonFile(
      filePrefix: String,
      eventId: String,
      jsonString: String,
  ) {
    withContext(Dispatchers.IO) {
      // Use the content hash as part of the file name
      val suffix: String = jsonString.hashCode().toString()
      // The name is prefix, then eventId with no separator, then '-', content hash, '-', current
      // millis and .json. The timestamp keeps identical payloads from overwriting each other
      // unless they are written in the same millisecond.
      val outputFile =
          File(
              storageDirectory,
              filePrefix + eventId + '-' + suffix + '-' + System.currentTimeMillis() + FILE_EXTENSION)

      // Write the JSON content into the new file
      FileWriter(outputFile).use { writer -> writer.write(jsonString) }
    }
  }

  private suspend fun readAndSendJsonFiles(
      filePrefix: String,
      externalListener: (String?) -> Unit,
  ) {
    withContext(Dispatchers.IO) {
      val isEnabled = isEnabledFor(filePrefix)
      // The listing is taken once, so files written during the replay are neither sent nor deleted
      // in this pass.
      val jsonFiles = storageDirectory.listFiles()

      jsonFiles?.forEach { file ->
        if (file.name.startsWith(filePrefix) && isEnabled) {
          // Read JSON content from the file
          val jsonData = file.readText()
          // Pass JSON content to the listener
          delay(25)
          externalListener(jsonData)
        }
      }

      // Delete the JSON files after reading them all
      jsonFiles?.forEach { file ->
        if (file.name.startsWith(filePrefix) && isEnabled) {
          // Deletion runs only after every file has been sent, so an exception while reading
          // leaves all files for a later pass.
          file.delete()
        }
      }
      Logger.debug(
          PluginTag.className,
          "ZenlaVexOfflineJsonFilesManager - readAndSendJsonStrings - DONE")
      // The null end marker is sent whether or not any file matched and whether or not reading is
      // enabled.
      externalListener(null)
    }
  }

  suspend fun storeEventJson(
      eventId: String,
      jsonString: String,
  ) {
    Logger.debug(PluginTag.className, "ZenlaVexOfflineJsonFilesManager - storeEventJsonString")
    writeJsonFile(
        "scam-alert-evrovio-plugin-event",
        eventId = eventId,
        jsonString = jsonString)
  }

  suspend fun readAndSendEventJsonStrings(
      externalListener: (String?) -> Unit,
  ) {
    Logger.debug(PluginTag.className, "ZenlaVexOfflineJsonFilesManager - readAndSendEventJsonStrings - START")
    readAndSendJsonFiles("scam-alert-evrovio-plugin-event", externalListener)
  }

  fun disable() {
    enabled = false
  }

  fun enable() {
    enabled = true
  }
}
