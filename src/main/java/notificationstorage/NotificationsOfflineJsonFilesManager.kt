/*
 * Keeps notification payload JSON strings as files under the app's files directory until they can
 * be handed over. Writing goes through a temp file and then a rename. Reading collects every
 * non-blank file with the payload prefix, gives them to a listener and then deletes the matched
 * files. All file work runs on the IO dispatcher, and the public methods share one prefix.
 */
package notificationstorage

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.Log2
import java.io.File
import java.io.FileWriter

class NotificationsOfflineJsonFilesManager(private val context: Context) {

    companion object {
        private val tag = Companion::class.java.simpleName

    }

    /**
     * Creates the directory if it is absent, so every caller can list or write into it.
     */
    private fun getPayloadDirectory(): File {
        val payloadDir = File(context.filesDir, "evrovio-notifications-payload")
        if (!payloadDir.exists()) {
            payloadDir.mkdir()
        }
        return payloadDir
    }

    /**
     * Non-blank matching files go to the listener on Main, and only when at least one exists.
     * Every matching file, blank ones included, is then deleted, and the listener is called with
     * null from the IO context. If listing fails, nothing is sent, but null still is.
     */
    private suspend fun readAndSendPayloadJsonStrings(filePrefix: String, externalListener: (jsonPayloadStrings: List<String>?) -> Unit) {
        withContext(Dispatchers.IO) {
            val payloadDir = getPayloadDirectory()
            val payloadFiles = payloadDir.listFiles()
            val listOfJsonStrings = payloadFiles?.filter { file ->
                file.name.startsWith(filePrefix)
            }?.mapNotNull {
                val jsonContent = it.readText()
                if (jsonContent.isNotBlank()) {
                    jsonContent
                } else {
                    null
                }
            } ?: mutableListOf()

            if (listOfJsonStrings.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    externalListener(listOfJsonStrings)
                }
            }

            // Delete only the files that were read above
            payloadFiles?.filter { file ->
                file.name.startsWith(filePrefix)
            }?.forEach {
                it.delete()
            }
            externalListener(null)
        }

    }

    private suspend fun writePayloadJsonString(filePrefix: String, jsonString: String) {
        withContext(Dispatchers.IO) {
            val hashCode = jsonString.hashCode()
            // The prefix already ends in a dash. So hash 42 at time 1000 gives
            // evrovio-plugin-notification-payload--42-1000.json. Equal payloads written in different
            // milliseconds get separate files.
            val fileName = "$filePrefix-$hashCode-${System.currentTimeMillis()}.json"
            val payloadFile = File(getPayloadDirectory(), fileName)
            // The tmp- prefix keeps a half-written file from matching the payload prefix, so
            // readers only see it after the rename.
            val tempFile = File(getPayloadDirectory(), "tmp-$fileName")
            FileWriter(tempFile).use { writer ->
                writer.write(jsonString)
            }
            tempFile.renameTo(payloadFile)
        }
    }

    /**
     * True when any prefixed file exists, even a blank one that a read would skip.
     */
    suspend fun hasNotificationPayloadJsonData(): Boolean {
        return withContext(Dispatchers.IO) {
            getPayloadDirectory().listFiles()?.any { file ->
                file.name.startsWith("evrovio-plugin-notification-payload-")
            } ?: false
        }.also {
            Log2.info(tag, "hasNotificationPayloadJsonData: $it")
        }
    }

    suspend fun readAndSendNotificationPayloadJsonStrings(externalListener: (jsonPayloadStrings: List<String>?) -> Unit) {
        Log2.info(tag, "readAndSendNotificationPayloadJsonStrings")
        readAndSendPayloadJsonStrings("evrovio-plugin-notification-payload-", externalListener)
    }

    suspend fun storeNotificationPayloadJsonString(jsonString: String) {
        Log2.info(tag, "storeNotificationPayloadJsonString")
        writePayloadJsonString("evrovio-plugin-notification-payload-", jsonString)
    }
}
