package onboarding2;

import q2.i_2;

import app.attrs.AppServices;

import onboarding.Navigator;
import onboarding.OnboardingManager;

/**
 * Stateless singleton. Each getter asks the license manager or OnboardingManager at call time, so
 * nothing is cached.
 */
public class DefaultOnboardingDataSource implements OnboardingDataSource {

    private static final DefaultOnboardingDataSource instance = new DefaultOnboardingDataSource();

    private DefaultOnboardingDataSource(){
    }

    public static DefaultOnboardingDataSource getInstance(){
        return instance;
    }

    @Override
    public boolean isLicensed() {
        return AppServices.getLicenseManager().isLicensed();
    }

    @Override
    public int getDaysRemaining() {
        return AppServices.getLicenseManager().getRemainingDays();
    }

    @Override
    public boolean isTrial() {
        return AppServices.getLicenseManager().isTrial();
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
        // Always false, so with this source the web protection page's primary action always takes
        // the navigate(2) path.
        return false;
    }
    @Override
    public int getSourceId() {
        return OnboardingManager.getInstance().getSourceId();
    }
    @Override
    public i_2<Integer> getStepObservable() {
        return OnboardingManager.getInstance().getStepObservable();
    }
}
