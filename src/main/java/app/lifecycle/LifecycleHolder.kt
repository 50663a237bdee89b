package app.lifecycle

import androidx.lifecycle.g_2

/**
 * Passed to setViewLifecycleOwner to attach a lifecycle to a view.
 */
interface LifecycleHolder {
  val lifecycle: g_2
}
