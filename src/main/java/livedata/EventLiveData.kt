package livedata

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData that takes values from any thread: emit and update set the value at once on
 * the main thread and post it from any other; post always posts it to the main thread.
 */
open class EventLiveData<T> : MutableLiveData<T>() {

    fun emit(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    fun post(value: T) = postValue(value)

    fun update(value: T) = emit(value)
}
