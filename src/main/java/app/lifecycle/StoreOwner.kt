/*
 * Interface for objects that expose a ViewModelStore, as SavedStateHandlesProvider expects.
 */
package app.lifecycle

import androidx.lifecycle.ViewModelStore

interface StoreOwner {
  val viewModelStore: ViewModelStore
}
