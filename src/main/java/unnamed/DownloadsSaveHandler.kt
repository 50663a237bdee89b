/*
 * Saves a file from a given path into the shared Downloads collection through MediaStore when a
 * Flutter call asks for it, on Android 10 (API 29) and newer. resolveMethodCall picks the method
 * and reads fileName and filePath, then saveToDownloads inserts a Downloads record, copies the
 * file bytes into it and answers the result.
 */
package unnamed

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.tremend.oabd.oabd.MethodCallResolver
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mediastore.MediaStoreMethod
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class DownloadsSaveHandler : MethodCallResolver {
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveToDownloads(
        context: Context,
        result: MethodChannel.Result,
        fileName: String?,
        filePath: String?,
    ) {
        // Both values are required; a missing one is answered with missingRequiredParams before
        // anything is written.
        if (fileName == null || filePath == null) {
            return result.error(
                "missingRequiredParams",
                "fileName and filePath are required in order save file to downloads",
                null
            )
        }
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val resolver = context.contentResolver
        // A null insert is turned into an IOException and caught, so both failures leave uri null
        // and reach the generic error below.
        val uri = try {
            resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("Failed to create new MediaStore record.")
        } catch (e: IOException) {
            null
        }
        if (uri != null) {
            try {
                // Any IOException here, including a missing source file from FileInputStream,
                // deletes the new record and falls through to the generic error.
                resolver.openOutputStream(uri)?.use { os ->
                    FileInputStream(File(filePath)).use { input -> input.copyTo(os) }
                } ?: throw IOException("Failed to open output stream.")
                return result.success(true)
            } catch (e: IOException) {
                // Remove the incomplete entry from the Downloads collection.
                resolver.delete(uri, null, null)
            }
        }
        return result.error("genericError", "Failed to create new MediaStore record", null)
    }

    override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity,
        channel: MethodChannel?
    ): Boolean {
        val method = MediaStoreMethod.fromString(call.method) ?: return false

        when (method) {
            MediaStoreMethod.SAVE_FILE_TO_DOWNLOADS_WITH_MEDIA_STORE -> {
                // Below Q the call returns false and the result is not answered here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val fileName = call.argument<Any>("fileName") as? String
                    val filePath = call.argument<Any>("filePath") as? String
                    saveToDownloads(activity, result, fileName, filePath)
                } else {
                    return false
                }
            }
        }
        return true

    }

    companion object {}
}
