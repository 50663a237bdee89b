/*
 * Adds subscription state (remaining days, license and trial) to the onboarding source.
 */
package onboarding2;

import onboarding.OnboardingSource;

public interface OnboardingDataSource extends OnboardingSource {

    int getDaysRemaining();
    boolean isLicensed();
    boolean isTrial();
}
