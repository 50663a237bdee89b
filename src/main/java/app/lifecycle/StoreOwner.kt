package app.lifecycle

import androidx.lifecycle.b0

/**
 * Implemented by anything holding a view model store, including SavedStateHandlesProvider owners.
 */
interface StoreOwner {
  val viewModelStore: b0
}
