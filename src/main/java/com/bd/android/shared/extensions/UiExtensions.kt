package com.bd.android.shared.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View

object UiExtensions {
    /**
     * Sets a debounced click listener on the view.
     *
     * @param debounceDuration The minimum duration between clicks to trigger the action.
     * @param action The action to be performed on click.
     */
    fun View.onClick(debounceDuration: Long = 300L, action: (View) -> Unit) {
        // Each call creates a new listener that replaces the old one, so the debounce timing
        // starts fresh.
        val listener = DebouncedClickListener(debounceDuration) { action(it) }
        setOnClickListener(listener)
    }

    /**
     * Converts the [Drawable] into a [Bitmap].
     *
     * @return The converted bitmap representing the drawable's visual content.
     */
    fun Drawable.toBitmap(): Bitmap {
        // Bitmap drawables skip the canvas drawing path.
        if (this is BitmapDrawable) {
            return this.bitmap
        }

        // createBitmap throws when either size is 0 or less; drawables with no intrinsic size
        // report -1.
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        with(Canvas(bitmap)) {
            // setBounds changes this drawable's bounds permanently, not only for this draw.
            this@toBitmap.setBounds(0, 0, width, height)
            this@toBitmap.draw(this)
        }

        return bitmap
    }


    private class DebouncedClickListener(
        private val debounceDuration: Long,
        private val clickAction: (View) -> Unit
    ) : View.OnClickListener {
        /**
         * With a start of 0 and elapsedRealtime counting from boot, the first click passes unless
         * the device has been up for less than debounceDuration.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            val currentTime = SystemClock.elapsedRealtime()
            // Clicks inside the window are dropped, not deferred. The timer resets only on
            // accepted clicks, so steady tapping still fires about once per debounceDuration.
            if (currentTime - lastClickTime >= debounceDuration) {
                lastClickTime = currentTime
                clickAction(v)
            }
        }
    }
}
