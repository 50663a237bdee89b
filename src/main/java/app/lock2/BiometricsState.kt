/*
 * Publishes the prompt flag and retry count as LiveData for observers. Setters write directly on
 * the main thread and post from other threads, and a true prompt flag first marks a dialog as
 * showing.
 */
package app.lock2

import android.os.Looper
import androidx.lifecycle.MutableLiveData

class BiometricsState {
    val shouldShowPrompt = MutableLiveData(false)
    val retryCount = MutableLiveData(0)

    fun setRetryCount(value: Int) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.retryCount.setValue(value)
        } else {
            this.retryCount.postValue(value)
        }
    }
    fun setShouldShowPrompt(value: Boolean) {
        if (value) AppLockUtils.setDialogShowing(true, "setShouldShowPrompt")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.shouldShowPrompt.setValue(value)
        } else {
            this.shouldShowPrompt.postValue(value)
        }
    }
}
