/*
 * Wraps two LiveData values: an enabled flag that starts false and a count that starts at 0. Their
 * setters may be called from any thread. On the main thread the value is set at once; from any
 * other thread it is posted to the main thread.
 */
package app.biometric;

import android.os.Looper;

import java.util.Objects;

import androidx.lifecycle.MutableLiveData;

public final class ThreadSafeState {
    private final MutableLiveData<Boolean> enabled;
    private final MutableLiveData<Integer> count;

    public ThreadSafeState() {
        this.enabled = new MutableLiveData<>(Boolean.FALSE);
        this.count = new MutableLiveData<>(0);
    }

    /**
     * Returns the mutable LiveData itself, so callers can also set it directly without the thread
     * check.
     */
    public final MutableLiveData<Boolean> getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean enabled) {
        if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            this.enabled.setValue(enabled);
        } else {
            // postValue applies later, so reading the value right after a background set still
            // returns the old one. Several quick posts may deliver only the last value.
            this.enabled.postValue(enabled);
        }
    }

    public final MutableLiveData<Integer> getCount() {
        return this.count;
    }

    public final void setCount(final int count) {
        if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            this.count.setValue(count);
        } else {
            this.count.postValue(count);
        }
    }
}
