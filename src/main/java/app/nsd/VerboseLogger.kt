/*
 * Logger function that forwards a tag and message to BDUtils debug logging.
 */
package app.nsd

import com.bd.android.shared.BDUtils

internal object VerboseLogger : (String, String) -> Unit {
    override fun invoke(tag: String, msg: String) {
        BDUtils.logDebug(tag, msg)
    }
}
