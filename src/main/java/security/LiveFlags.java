/*
 * Holds two boolean flags in LiveData holders, each seeded from the app settings once, in the
 * constructor. The getters return whatever value each holder currently has.
 */
package security;

import androidx.lifecycle.MutableLiveData;

import app.attrs.AppServices;

public final class LiveFlags {
    private final MutableLiveData<Boolean> firstFlag;
    private final MutableLiveData<Boolean> secondFlag;

    public final Boolean getFirstFlag() {
        return firstFlag.getValue();
    }

    public final Boolean getSecondFlag() {
        return secondFlag.getValue();
    }

    public LiveFlags() {
        this.firstFlag = new MutableLiveData<>(AppServices.getSettings().isFirstFlagEnabled());
        this.secondFlag = new MutableLiveData<>(AppServices.getSettings().isSecondFlagEnabled());
    }
}
