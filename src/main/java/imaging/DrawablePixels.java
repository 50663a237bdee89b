package imaging;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableKt;

import java.nio.ByteBuffer;

/**
 * The pixels of a drawable (an app or activity icon), for hashing.
 */
public final class DrawablePixels {
    private DrawablePixels() {
    }

    /**
     * ARGB_8888 pixels of the drawable at its intrinsic size (1x1 when it has none), or null when
     * it cannot be drawn.
     */
    public static ByteBuffer toByteBuffer(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap;
        try {
            bitmap = DrawableKt.toBitmap(drawable, width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer;
    }
}
