/*
 * Onboarding page for the subscription. bind builds an HTML description from the plan and the days
 * remaining. It shows an activation-code button only for unlicensed trials when the app config has
 * activation codes. The primary action logs "trial" or "end_user" and goes to step 0; the
 * secondary goes to step 1 without logging. withResourceProvider must run before bind.
 */
package onboarding2;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.lantavia.security.AppConfig;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import app.attrs.AppServices;
import app.cards3.TextFormatter;

import onboarding.OnboardingPage;

public class SubscriptionOnboardingPresenter extends OnboardingPresenter<OnboardingDataSource> {

    /**
     * Null until bind; onPrimaryAction and onSecondaryAction throw before then.
     */
    private OnboardingDataSource dataSource;

    @Override
    public void onPrimaryAction() {
        String analyticsParam = dataSource.isTrial() ? "trial" : "end_user";
        AnalyticsTracker.getInstance().trackOnboardingAction(String.valueOf(dataSource.getSourceId()), analyticsParam);
        dataSource.navigate(0);
    }

    @Override
    public void bind(androidx.lifecycle.LifecycleOwner owner, OnboardingDataSource model) {
        dataSource = androidx.core.util.Preconditions.checkNotNull(model, "SubscriptionDataSource object can't be null!");
        androidx.core.util.Preconditions.checkNotNull(resourceProvider, "ResourceProvider object can't be null!, you need to call withResourceProvider(..) first.");
        step.set(model.getSourceId());

        int days = model.getDaysRemaining();
        String contentPlaceholder;
        // True when either the subscription type is "free" or the plan is "recurrent"; either one
        // drops the days line.
        boolean isFreeAndRecurrent = "free".equals(AppServices.getSubscriptionManager().getType(AppConfig.fullConnectAppId)) ||
                TextUtils.equals(AppServices.getSubscriptions().getSubscriptionPlan(), "recurrent");

        if (isFreeAndRecurrent){
            contentPlaceholder = resourceProvider.getString(R.string.onboarding_subscription_content);
        } else {
            String daysPlaceholder;
            // One day uses the singular text; any other count, 0 included, formats the days text,
            // so 5 yields the plural text with 5.
            if (1 == days) {
                daysPlaceholder = resourceProvider.format(R.string.onboarding_subscription_content_days, resourceProvider.getString(R.string.onboarding_one_day_info));
            } else {
                daysPlaceholder = resourceProvider.format(R.string.onboarding_subscription_content_days, resourceProvider.format(R.string.onboarding_days_info, days));
            }
            // The two HTML breaks become a blank line between the content and the days text after
            // fromHtml.
            contentPlaceholder = resourceProvider.getString(R.string.onboarding_subscription_content) + "<br/><br/>" + daysPlaceholder;
        }

        Spanned description = Html.fromHtml(contentPlaceholder);
        this.description.set(description);
        // Visible only when all three hold: a trial, activation codes configured, and no valid
        // license. A licensed trial hides it.
        secondaryButtonVisibility.set(dataSource.isTrial() && AppConfig.hasActivationCode && !dataSource.isLicensed() ? View.VISIBLE : View.GONE);

        secondaryButtonText.set(resourceProvider.getString(R.string.i_already_have_a_code));
        primaryButtonText.set(resourceProvider.getString(R.string.btn_get_started));
        title.set(resourceProvider.getString(R.string.onboarding_subscription_title));
        illustration.set(R.drawable.config_account_illustration);
    }

    @Override
    public OnboardingPage withResourceProvider(TextFormatter resourceProvider) {
        this.resourceProvider = androidx.core.util.Preconditions.checkNotNull(resourceProvider, "ResourceProvider object can't be null!");
        return this;
    }

    @Override
    public void onSecondaryAction() {
        dataSource.navigate(1);
    }
}
