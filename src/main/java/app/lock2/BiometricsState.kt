package app.lock2

import android.os.Looper
import app.lifecycle.g_2

/**
 * Setters call p on the main looper and n on other threads. Requesting the prompt also marks a
 * dialog as showing.
 */
class BiometricsState {
    val shouldShowPrompt = g_2(false)
    val retryCount = g_2(0)

    fun setRetryCount(value: Int) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.retryCount.p(value)
        } else {
            this.retryCount.n(value)
        }
    }
    fun setShouldShowPrompt(value: Boolean) {
        if (value) AppLockUtils.setDialogShowing(true, "setShouldShowPrompt")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.shouldShowPrompt.p(value)
        } else {
            this.shouldShowPrompt.n(value)
        }
    }
}
