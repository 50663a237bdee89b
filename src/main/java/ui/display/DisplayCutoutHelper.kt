/*
 * Thin wrappers that return the four safe inset values of a DisplayCutout, in pixels, as the
 * platform reports them.
 */
package ui.display

import android.view.DisplayCutout

object DisplayCutoutHelper {
  fun getSafeBottomInset(displayCutout: DisplayCutout) =
      displayCutout.safeInsetBottom
  fun getSafeLeftInset(displayCutout: DisplayCutout) =
      displayCutout.safeInsetLeft
  fun getSafeRightInset(displayCutout: DisplayCutout) =
      displayCutout.safeInsetRight
  fun getSafeTopInset(displayCutout: DisplayCutout) =
      displayCutout.safeInsetTop
}
