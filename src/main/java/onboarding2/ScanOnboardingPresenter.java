/*
 * Onboarding page offering a device scan. bind fills fixed texts, an HTML-rendered description and
 * the scan illustration, and needs withResourceProvider to have run first. The primary action logs
 * "scan" and goes to step 3; the secondary logs "skipped" and goes to step 4.
 */
package onboarding2;

import android.text.Html;
import android.text.Spanned;

import com.chilisecurity.security.R;

import app.attrs.AppServices;
import app.cards3.TextFormatter;

import onboarding.OnboardingPage;
import onboarding.OnboardingSource;

public class ScanOnboardingPresenter extends OnboardingPresenter<OnboardingSource> {

    /**
     * Null until bind; both actions read it and throw before then.
     */
    private OnboardingSource dataSource;

    @Override
    public void onPrimaryAction() {
        AppServices.getAnalyticsTracker().trackOnboardingAction(String.valueOf(dataSource.getSourceId()), "scan");
        dataSource.navigate(3);
    }

    @Override
    public void onSecondaryAction() {
        AppServices.getAnalyticsTracker().trackOnboardingAction(String.valueOf(dataSource.getSourceId()), "skipped");
        dataSource.navigate(4);
    }

    @Override
    public void bind(androidx.lifecycle.LifecycleOwner owner, OnboardingSource model) {
        dataSource = androidx.core.util.Preconditions.checkNotNull(model, "SubscriptionDataSource object can't be null!");
        androidx.core.util.Preconditions.checkNotNull(resourceProvider, "ResourceProvider object can't be null !!");

        step.set(dataSource.getSourceId());
        title.set(resourceProvider.getString(R.string.onboarding_ms_title));

        // The description field holds a CharSequence, so the Spanned from fromHtml keeps its
        // styling.
        Spanned description = Html.fromHtml(resourceProvider.getString(R.string.onboarding_ms_description));
        this.description.set(description);
        secondaryButtonText.set(resourceProvider.getString(R.string.onboarding_text_button_skip));
        primaryButtonText.set(resourceProvider.getString(R.string.onboarding_text_button_scan));
        illustration.set(R.drawable.config_scan_illustration);
        step.set(model.getSourceId());
    }


    @Override
    public OnboardingPage withResourceProvider(TextFormatter resourceProvider) {
        // Returns this so the call can precede bind in a chain.
        this.resourceProvider = androidx.core.util.Preconditions.checkNotNull(resourceProvider, "ResourceProvider object can't be null !!");
        return this;
    }
}
