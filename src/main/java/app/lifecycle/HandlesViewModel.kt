/*
 * ViewModel keeping SavedStateHandle objects by string key for SavedStateHandlesProvider.
 */
package app.lifecycle

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class HandlesViewModel : ViewModel() {
  val handles = mutableMapOf<String, SavedStateHandle>()
}
