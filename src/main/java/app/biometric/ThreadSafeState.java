package app.biometric;

import android.os.Looper;

import java.util.Objects;

import livedata.EventLiveData;

/**
 * Both values start at false and zero.
 */
public final class ThreadSafeState {
    private final EventLiveData<Boolean> enabled;
    private final EventLiveData<Integer> count;

    public ThreadSafeState() {
        this.enabled = new EventLiveData<>(Boolean.FALSE);
        this.count = new EventLiveData<>(0);
    }

    public final EventLiveData<Boolean> getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean enabled) {
        // Main-thread callers set the value at once; other threads go through postValue, so a read
        // right after may see the old value.
        if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            this.enabled.setValue(enabled);
        } else {
            this.enabled.postValue(enabled);
        }
    }

    public final EventLiveData<Integer> getCount() {
        return this.count;
    }

    public final void setCount(final int count) {
        // Same thread rule as setEnabled.
        if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            this.count.setValue(count);
        } else {
            this.count.postValue(count);
        }
    }
}
