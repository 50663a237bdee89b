/*
 * Stores the holder, or null, in the view-tree lifecycle owner tag.
 */
package app.lifecycle

import android.view.View
import androidx.lifecycle.runtime.R

fun View.setViewLifecycleOwner(lifecycleOwner: LifecycleHolder?) {
  setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner)
}
