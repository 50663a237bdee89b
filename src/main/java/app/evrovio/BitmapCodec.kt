/*
 * Converts between Bitmap and Base64 text through two extension functions. Decoding strips
 * anything up to the first comma, and encoding writes lossless PNG.
 */
package app.evrovio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException

object BitmapCodec {
    fun String.decodeBase64Bitmap(): Bitmap? {
        if (this.isBlank()) {
            return null
        }
        // Keeps the text after the first comma. With no comma, indexOf gives -1, so the whole
        // string is decoded.
        val base64Image = this.substring(indexOf(",") + 1)
        val decodedBytes =
            Base64.decode(
                base64Image,
                Base64.DEFAULT
            )
        // Returns null when the decoded bytes are not an image BitmapFactory can read.
        return BitmapFactory.decodeByteArray(
            decodedBytes,
            0,
            decodedBytes.size
        )
    }

    fun Bitmap.encodeBitmapToBase64(): String? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        this.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

        var result: String? = null
        try {
            result =  Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        } catch (_: UnsupportedEncodingException) {}
        return result
    }
}
