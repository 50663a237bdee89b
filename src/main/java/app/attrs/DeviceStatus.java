package app.attrs;

import androidx.lifecycle.MutableLiveData;

/**
 * The device's protection state as the dashboard reports it: web protection (0 fully on, 1-3 what
 * is missing), subscription, open scanner issues, and the overall device state (1: safe). The
 * dashboard's device-state repository posts them; the cards and the share offer follow them.
 */
public final class DeviceStatus {
    private final MutableLiveData<Integer> protectionStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> subscriptionStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> issuesStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> deviceState = new MutableLiveData<>();

    public MutableLiveData<Integer> getProtectionStatus() {
        return protectionStatus;
    }

    public MutableLiveData<Integer> getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public MutableLiveData<Integer> getIssuesStatus() {
        return issuesStatus;
    }

    public MutableLiveData<Integer> getDeviceState() {
        return deviceState;
    }
}
