package com.bd.android.shared.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

/**
 * The quantity is passed twice: once to pick the plural form and once as the format argument, so a
 * "%d items" entry gives "3 items" for 3.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Context.getQuantityStringWithValue(@PluralsRes resId: Int, quantity: Int): String = run {
    this.resources.getQuantityString(resId, quantity, quantity)
}

/**
 * Updates the text color of multiple [TextView] elements to the receiver color.
 *
 * @receiver The color to apply to the [TextView] elements.
 * @param views The [TextView] elements whose text color should be updated.
 */
inline fun @receiver:ColorInt Int.applyToTextViews(views: List<TextView>) = views.forEach {
    it.apply { setTextColor(this@applyToTextViews) }
}

/**
 * Retrieves a quantity string from [Fragment] resources based on the [quantity] provided and
 * formats it with the same [quantity].
 *
 * This function is a convenient wrapper around [Resources.getQuantityString] that automatically
 * passes the [quantity] both as the quantity selector and as the format argument.
 *
 * **Example:**
 *
 * If `R.plurals.item_count` is defined as:
 * ```
 * <plurals name="item_count">
 *     <item quantity="one">1 item</item>
 *     <item quantity="other">%d items</item>
 * </plurals>
 * ```
 * Then calling `getQuantityStringWithValue(R.plurals.item_count, 3)` would return "3 items".
 *
 * @receiver [Fragment] The Fragment instance from which to retrieve the string resource.
 * @param resId The resource ID of the plurals string.
 * @param quantity The integer value to determine the plural form and to format the string.
 * @return The formatted string from the resources.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.getQuantityStringWithValue(@PluralsRes resId: Int, quantity: Int): String = run {
    resources.getQuantityString(resId, quantity, quantity)
}

/**
 * No format arguments are passed, so a placeholder such as %d in the plural entry is returned as
 * literal text.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.getQuantityString(@PluralsRes resId: Int, quantity: Int): String = run {
    resources.getQuantityString(resId, quantity)
}

/**
 * Extension function to generalize the getViewForViewHolder function
 */
inline fun ViewGroup.getViewForViewHolder(@LayoutRes layoutId: Int): View =
    LayoutInflater.from(context).run {
        // The parent supplies the root LayoutParams, but attachToRoot is false, so the view is not
        // added to this ViewGroup and the caller must attach it.
        inflate(layoutId, this@getViewForViewHolder, false)
    }

inline fun View?.gone() = run {
    // This only changes a VISIBLE view, so a view that is already INVISIBLE stays INVISIBLE rather
    // than becoming GONE.
    if (this != null && visibility == View.VISIBLE) {
        visibility = View.GONE
    }
}

inline fun View?.invisible() = run {
    // A null receiver is a no-op, and the visibility is written only when it actually changes.
    if (this != null && visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

/**
 * Extension function to check if the NestedScrollView is scrolled to the top
 */
inline fun NestedScrollView.isAtTop() = scrollY == getChildAt(0).top

/**
 * Sets the provided [clickListener] to each of the provided [views]
 */
fun Fragment.setClickListenerOnViews(clickListener: View.OnClickListener, views: List<View>) =
    views.setOnClickListener(clickListener)

/**
 * Extension function for tinting existing [TextView] compound drawables.
 */
fun TextView.setDrawablesColor(@ColorRes colorResId: Int) =
    compoundDrawables.forEach {
        // Empty compound drawable slots come back as null and are skipped. Every drawable that is
        // present gets the same SRC_IN tint.
        it?.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN)
    }

/**
 * Extension function to set color for the [ImageView].
 */
inline fun ImageView.setIconColor(@ColorRes colorResId: Int) {
    // -1 means "no color" and leaves the view untouched. Any other value must be a valid color
    // resource.
    colorResId.takeIf { it != -1 }?.let {
        this.setColorFilter(ContextCompat.getColor(context, it))
    }
}

/**
 * Extension function that allows all the [View] elements of a [List] to have the same click listener
 */
inline fun List<View>.setOnClickListener(clickListener: View.OnClickListener) =
    forEach { it.setOnClickListener(clickListener) }

/**
 * Sets an image resource to the current [ImageView] instance safely.
 *
 * By `safely` we mean this is an alternative to avoid resource not found exceptions when setting a resource for an ImageView
 *
 * @param imageResId The resource ID of the image to be set.
 * If an invalid ID is provided (-1), the call is ignored.
 */
inline fun ImageView.setSafeImageResource(@DrawableRes imageResId: Int) {
    // Only -1 is skipped. Any other id still goes straight to setImageResource.
    imageResId.takeIf { it != -1 }?.let {
        setImageResource(imageResId)
    }
}

/**
 * Extension function to set color programmatically for [TextView].
 */
inline fun TextView.setTextColorByResId(@ColorRes colorResId: Int) {
    colorResId.takeIf { it != -1 }?.let {
        setTextColor(ContextCompat.getColor(context, it))
    }
}

/**
 * Sets the text of the TextView from a resource string only if the resource id is not -1.
 */
inline fun TextView.setTextSafe(@StringRes stringResId: Int) {
    stringResId.takeIf { it != -1 }?.let {
        setText(it)
    }
}

inline fun View?.visible() = run {
    if (this != null && visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

/**
 * When the condition is false this calls gone(), which has no effect on a view that is INVISIBLE.
 */
inline fun View?.visibleIf(condition: Boolean) {
    if (condition) visible() else gone()
}
