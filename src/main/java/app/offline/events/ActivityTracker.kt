/*
 * Keeps a process-wide, mutable Activity reference and class, both initially null.
 */
package app.offline.events

import android.annotation.SuppressLint
import android.app.Activity

@SuppressLint("StaticFieldLeak")
object ActivityTracker {
    /**
     * The object holds this Activity strongly until it is set back to null.
     */
    var activity: Activity?=null
    var activityClass:Class<*>? = null
}
