/*
 * Fills the given Point with the display's real size and returns nothing.
 */
package ui.display

import android.graphics.Point
import android.view.Display

object DisplayHelper {
  fun getRealSize(display: Display, point: Point) =
      display.getRealSize(point)
}
