package com.bd.android.shared.extensions

import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions

/**
 * Clears the image of the image view.
 */
fun ImageView.clear() {
    setImageDrawable(null)
}

/**
 * Loads a circular image from the given [url] into the image view, showing a placeholder image while loading.
 *
 * @param url The URL of the image to load.
 * @param placeholderResId The resource ID of the drawable to use as the placeholder.
 */
fun ImageView.loadCircularImageFromUrl(url: String, @DrawableRes placeholderResId: Int) {
    // Glide ties the request to this view's lifecycle and loads the result into this view.
    Glide.with(this)
        .load(url)
        .placeholder(placeholderResId)
        .apply(RequestOptions.circleCropTransform())
        .into(this)
}

/**
 * Fetches an image from the provided [url] using Glide and displays it on an ImageView.
 *
 * @param url The URL of the image to fetch and display.
 * @param placeholderResId Resource ID for the image drawable to be displayed while the image loads.
 * @param placeholderTintResId Resource ID for the tint color to apply to the image, or -1 for no tint.
 */
fun ImageView.loadImageFromUrl(
    url: String,
    @DrawableRes placeholderResId: Int,
    @ColorRes placeholderTintResId: Int = -1
) {
    val requestOptions = Glide.with(this)
        .load(url)
        .placeholder(placeholderResId)
    // This is built from the same resource id as the placeholder and is passed to j below.
    val errorDrawable = ContextCompat.getDrawable(context, placeholderResId)
    // -1 is the sentinel meaning no tint.
    if (placeholderTintResId != -1) {
        setColorFilter(ContextCompat.getColor(context, placeholderTintResId))
    } else {        // Clear previous color filter
        // Clearing matters on reused views, where a tint set by an earlier call would otherwise
        // stay.
        clearColorFilter()
    }
    requestOptions.error(errorDrawable).into(this)
}

/**
 * Sets the color filter of this ImageView to the provided color resource ID.
 *
 * @param colorResId the resource ID of the color to apply as a color filter
 */
fun ImageView.setImageColor(@ColorRes colorResId: Int) {
    setColorFilter(ContextCompat.getColor(context, colorResId))
}
