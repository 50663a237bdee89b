/*
 * Reports whether the given activity is currently in multi-window mode.
 */
package ui.display

import android.app.Activity

object MultiWindowHelper {
  fun isInMultiWindow(activity: Activity) =
      activity.isInMultiWindowMode
}
