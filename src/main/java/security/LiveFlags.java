package security;

import livedata.EventLiveData;

import app.attrs.AppServices;

public final class LiveFlags {
    private final EventLiveData<Boolean> firstFlag;
    private final EventLiveData<Boolean> secondFlag;

    public final Boolean getFirstFlag() {
        return secondFlag.getValue();
    }

    public final Boolean getSecondFlag() {
        return firstFlag.getValue();
    }

    /**
     * Both values are read from settings once, at construction. Nothing in this class updates them
     * afterwards.
     */
    public LiveFlags() {
        this.firstFlag = new EventLiveData<>(AppServices.getSettings().isFirstFlagEnabled());
        this.secondFlag = new EventLiveData<>(AppServices.getSettings().isSecondFlagEnabled());
    }
}
