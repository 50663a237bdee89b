/*
 * Unwraps a Context chain to find the nearest Activity or InputMethodService.
 */
package ui.display

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService

object UiContextHelper {
  @Suppress("ThrowsCount")
  fun getUiContext(context: Context): Context {
    var baseContext: Context = context
    while (baseContext is ContextWrapper) {
      if (baseContext is Activity) {
        return baseContext
      }
      if (baseContext is InputMethodService) {
        return baseContext
      }
      // A wrapper with no base ends the search and is returned itself, even though it is neither
      // kind.
      if (baseContext.baseContext == null) {
        return baseContext
      }
      baseContext = baseContext.baseContext
    }
    // Reached once the unwrapping hits a context that is not a ContextWrapper.
    throw IllegalArgumentException("Context $context is not a UiContext")
  }
}
