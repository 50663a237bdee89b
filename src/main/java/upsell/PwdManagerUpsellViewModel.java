package upsell;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.attrs.AppServices;
import app.subscription2.RedeemAction;
import app.subscription2.SubscriptionRedeemerKt;

import com.chilisecurity.security.R;
import com.lantavia.security.AppConfig;

import fentarel.ConsumableEvent;

/**
 * The password manager upsell overlay: with a trial the account can still apply, the trial's
 * description and its activate button; otherwise the password manager's page in the store.
 */
public final class PwdManagerUpsellViewModel extends ViewModel {
    // The password manager trial's campaign code.
    private static final String TRIAL_CODE = "00000000-0000-0000-0000-000000000000";

    private final MutableLiveData<ConsumableEvent<Outcome>> upsellEvents = new MutableLiveData<>();
    private final MutableLiveData<Integer> overlayTitle = new MutableLiveData<>();
    private final MutableLiveData<Integer> trialDescription = new MutableLiveData<>();
    private final MutableLiveData<Integer> pwdManagerVisibility = new MutableLiveData<>();
    private final MutableLiveData<Integer> activateButtonTitle = new MutableLiveData<>();
    private final MutableLiveData<Integer> activateVisibility = new MutableLiveData<>();
    private final MutableLiveData<Integer> trialVisibility = new MutableLiveData<>();
    private final MutableLiveData<Integer> subscribeVisibility = new MutableLiveData<>();
    private final MutableLiveData<Integer> descriptionVisibility = new MutableLiveData<>();

    public void updateUpsellState() {
        boolean trial = AppServices.getSettingsManager().canBePwdManagerTrialApplied();
        overlayTitle.setValue(R.string.upsell_bd_app_pwd_manager_title);
        trialDescription.setValue(trial ? R.string.upsell_bd_app_pwd_manager_content_state_one
                : R.string.upsell_bd_app_pwd_manager_content_state_two);
        pwdManagerVisibility.setValue(trial ? View.VISIBLE : View.GONE);
        activateButtonTitle.setValue(trial ? R.string.activate_k : 0);
        activateVisibility.setValue(View.VISIBLE);
        trialVisibility.setValue(trial ? View.VISIBLE : View.GONE);
        subscribeVisibility.setValue(View.VISIBLE);
        descriptionVisibility.setValue(trial ? View.GONE : View.VISIBLE);
    }

    /**
     * Redeems the trial's code for this app at the cloud (off the main thread); the outcome is
     * posted as an event: Success when the subscription check then finds it valid, else Empty.
     */
    public void tryToActivateTrial() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int result = SubscriptionRedeemerKt.redeem(TRIAL_CODE, AppConfig.fullConnectAppId, RedeemAction.Initial.INSTANCE, null);
            main.post(() -> {
                if (result == 2000) {
                    AppServices.getSettingsManager().setCanBePwdManagerTrialApplied(false);
                    updateUpsellState();
                    upsellEvents.setValue(new ConsumableEvent<>(Outcome.Success.INSTANCE));
                } else {
                    upsellEvents.setValue(new ConsumableEvent<>(Outcome.Empty.INSTANCE));
                }
            });
        }).start();
    }

    public LiveData<ConsumableEvent<Outcome>> getUpsellEvents() {
        return upsellEvents;
    }

    public LiveData<Integer> getOverlayTitle() {
        return overlayTitle;
    }

    public LiveData<Integer> getTrialDescription() {
        return trialDescription;
    }

    public LiveData<Integer> getPwdManagerVisibility() {
        return pwdManagerVisibility;
    }

    public LiveData<Integer> getActivateButtonTitle() {
        return activateButtonTitle;
    }

    public LiveData<Integer> getActivateVisibility() {
        return activateVisibility;
    }

    public LiveData<Integer> getTrialVisibility() {
        return trialVisibility;
    }

    public LiveData<Integer> getSubscribeVisibility() {
        return subscribeVisibility;
    }

    public LiveData<Integer> getDescriptionVisibility() {
        return descriptionVisibility;
    }
}
