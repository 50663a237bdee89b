/*
 * Holds push debug settings that PushMessageMonitor reads; each property has a private setter, so
 * only this class can change it.
 */
package app.push.callback

import android.widget.TextView
import android.widget.Toast

internal class PushDebugConfig {
    var enabled = false
        private set
    var toastDurationMillis = Toast.LENGTH_SHORT
        private set
    var outputView: TextView? = null
        private set
    var maxEntries: Int = 0
        private set
    var channelId: String? = null
        private set
}
