/*
 * Onboarding page for web protection that adapts to the device's protection status. bind stores
 * the source, needs withResourceProvider to have run, and observes the status. Status 0 shows a
 * single Next button; any other value, null included, shows an activate button with the secondary
 * button visible. The primary action logs and goes to step 0 when the source reports accessibility
 * is not needed, otherwise to step 2. The secondary action logs a skip and goes to step 0.
 */
package onboarding2;

import android.view.View;

import com.chilisecurity.security.R;

import androidx.lifecycle.Observer;

import app.attrs.AppServices;
import app.cards3.TextFormatter;

import onboarding.OnboardingPage;
import onboarding.OnboardingSource;

public class FentaRelOnboardingPresenter extends OnboardingPresenter<OnboardingSource> {

    /**
     * Null until bind runs, so either action before bind throws NullPointerException.
     */
    private OnboardingSource dataSource;

    @Override
    public void onPrimaryAction() {
        if (dataSource.isAccessibilityNotNeeded()) {
            AppServices.getAnalyticsTracker().trackOnboardingAction(String.valueOf(dataSource.getSourceId()), "accessibility_not_needed");
            dataSource.navigate(0);
        } else {
            dataSource.navigate(2);
        }
    }

    @Override
    public void onSecondaryAction() {
        AppServices.getAnalyticsTracker().trackOnboardingAction(String.valueOf(dataSource.getSourceId()), "skipped");
        dataSource.navigate(0);
    }

    @Override
    public void bind(androidx.lifecycle.LifecycleOwner owner, OnboardingSource model) {
        dataSource = androidx.core.util.Preconditions.checkNotNull(model, "SubscriptionDataSource object can't be null!");
        // Throws if withResourceProvider was not called first, since the observer below reads the
        // provider.
        androidx.core.util.Preconditions.checkNotNull(resourceProvider, "ResourceProvider object can't be null !!");
        step.set(model.getSourceId());
        // The observer is tied to the owner's lifecycle and rewrites the texts on every status
        // change while it is active.
        AppServices.getDeviceStatus().getProtectionStatus().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                // State 0: web protection already works without accessibility.
                if(data != null && data == 0) {
                    secondaryButtonText.set(resourceProvider.getString(R.string.btn_text_nn));
                    primaryButtonText.set(resourceProvider.getString(R.string.next));
                    secondaryButtonVisibility.set(View.GONE);
                    title.set(resourceProvider.getString(R.string.onboarding_wp_title));
                    description.set(resourceProvider.getString(R.string.onboarding_wp_description));
                } else {
                    secondaryButtonText.set(resourceProvider.getString(R.string.btn_text_nn));
                    primaryButtonText.set(resourceProvider.getString(R.string.onboarding_text_button_activate));
                    secondaryButtonVisibility.set(View.VISIBLE);
                    title.set(resourceProvider.getString(R.string.onboarding_wp_title_req_accessibility));
                    description.set(resourceProvider.getString(R.string.onboarding_wp_description_req_accessibility));
                }
            }
        });
        illustration.set(R.drawable.config_fentarel_illustration);
    }

    @Override
    public OnboardingPage withResourceProvider(TextFormatter resourceProvider) {
        // Returns this so the call chains before bind.
        this.resourceProvider = androidx.core.util.Preconditions.checkNotNull(resourceProvider, "ResourceProvider object can't be null !!");
        return this;
    }
}
