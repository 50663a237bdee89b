/*
 * Implements d_2.c_2 around a registry and the SavedStateHandle map in HandlesViewModel. a()
 * builds an outgoing Bundle from leftover restored state plus each handle's non-empty state. It
 * also clears restored, so the next performRestore merges whatever registry.b returns under the
 * fixed key into savedBundle again. consumeRestoredState runs performRestore first, then returns
 * one key's Bundle and removes that key.
 */
package app.lifecycle

import android.os.Bundle
import androidx.lifecycle.u_2
import c4.d_2

internal class SavedStateHandlesProvider(
  private val registry: d_2,
  viewModelStoreOwner: StoreOwner,
) : d_2.c_2 {
  /**
   * Lazy, so the owner's store is not touched until a() or performRestore first reads
   * handlesViewModel.
   */
  private val handlesLazy = lazy { u_2.e(viewModelStoreOwner) }

  private val handlesViewModel: HandlesViewModel by handlesLazy
  private var restored = false
  private var savedBundle: Bundle? = null

  override fun a(): Bundle {
    val bundle =
      Bundle().also {
        savedBundle?.let { saved -> it.putAll(saved) }
      }

    handlesViewModel.handles.forEach { (key, savedStateHandle) ->
      val state = savedStateHandle.c().a()
      if (state != Bundle.EMPTY) {
        bundle.putBundle(key, state)
      }
    }

    restored = false
    return bundle
  }

  fun consumeRestoredState(key: String): Bundle? {
    performRestore()
    val state = savedBundle?.getBundle(key)
    savedBundle?.remove(key)

    // Drops the emptied Bundle so later calls to a() copy nothing from it.
    if (savedBundle?.isEmpty == true) {
      savedBundle = null
    }
    return state
  }

  fun performRestore() {
    if (!restored) {
      val restoredState = registry.b("androidx.lifecycle.internal.SavedStateHandlesProvider")
      val mergedState =
        Bundle().also { merged ->
          savedBundle?.let { merged.putAll(it) }
          restoredState?.let { merged.putAll(it) }
        }

      savedBundle = mergedState
      restored = true

      // Trigger the lazy initialization of the handles view model.
      handlesViewModel
    }
  }
}
