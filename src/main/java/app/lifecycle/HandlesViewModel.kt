package app.lifecycle

import androidx.lifecycle.r_2
import androidx.lifecycle.y_2

internal class HandlesViewModel : y_2() {
  /**
   * Keys here become the bundle keys used when saving state.
   */
  val handles = mutableMapOf<String, r_2>()
}
