/*
 * Interface for anything that exposes an AndroidX Lifecycle.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle

interface LifecycleHolder {
  val lifecycle: Lifecycle
}
