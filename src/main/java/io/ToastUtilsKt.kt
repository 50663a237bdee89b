/*
 * Shows a toast for a non-null message; only an explicit true selects the long duration.
 */
package io

import android.app.Activity
import android.widget.Toast

fun showToast(
    activity: Activity,
    message: String?,
    withLongDuration: Boolean?
) {
    message?.let {
        Toast.makeText(
            activity,
            it,
            if (withLongDuration == true) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()
    }
}
