package app.lifecycle

import android.view.View
import n3.a_2

fun View.setViewLifecycleOwner(lifecycleOwner: LifecycleHolder?) {
  // Stored as a view tag; passing null clears it for this view.
  setTag(a_2.a, lifecycleOwner)
}
