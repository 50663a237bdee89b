package util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * The picture as PNG bytes (the type the image upload declares), or null without a picture.
 */
fun toByteArray(bitmap: Bitmap?): ByteArray? {
    if (bitmap == null) {
        return null
    }
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    return out.toByteArray()
}
