/*
 * Answers onboarding queries by delegation and holds no state. License, trial and remaining days
 * come from the subscriptions service, while navigation, source id and the step observable come
 * from the OnboardingManager singleton.
 */
package onboarding2;

import androidx.lifecycle.MutableLiveData;

import app.attrs.AppServices;

import onboarding.Navigator;
import onboarding.OnboardingManager;

public class DefaultOnboardingDataSource implements OnboardingDataSource {

    /**
     * Created eagerly at class load; the private constructor makes getInstance the only way to
     * reach it.
     */
    private static final DefaultOnboardingDataSource instance = new DefaultOnboardingDataSource();

    private DefaultOnboardingDataSource(){
    }

    public static DefaultOnboardingDataSource getInstance(){
        return instance;
    }

    @Override
    public boolean isLicensed() {
        // Licensed means the subscriptions service does not report the license as invalid.
        return !AppServices.getSubscriptions().isLicenseInvalid();
    }

    @Override
    public int getDaysRemaining() {
        return AppServices.getSubscriptions().getDaysLeft();
    }

    @Override
    public boolean isTrial() {
        return AppServices.getSubscriptions().isTrialSubscription();
    }

    @Override
    public void navigate(int step) {
        OnboardingManager.getInstance().navigate(step);
    }

    @Override
    public Navigator getNavigator() {
        return OnboardingManager.getInstance().getNavigator();
    }

    @Override
    public boolean isAccessibilityNotNeeded() {
        // Fixed to false, so a caller checking it takes the branch where accessibility is needed.
        return false;
    }
    @Override
    public int getSourceId() {
        return OnboardingManager.getInstance().getSourceId();
    }
    @Override
    public MutableLiveData<Integer> getStepObservable() {
        return OnboardingManager.getInstance().getStepObservable();
    }
}
