/*
 * A dashboard autopilot card for web protection. The constructor fills the inherited subtitle,
 * footer, hint and icon fields from resources. A primary click posts action 1 to the repository,
 * dismisses the card and logs "interacted"; a secondary click runs the superclass behaviour and
 * then logs "closed". createProvider returns a Callable that builds a new card on each call.
 */
package app.fentarel;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.cards3.TextFormatter;

import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

import app.attrs.AppServices;

import common.Preconditions;

public class FentaRelCard extends AutopilotCardViewModel {

    FentaRelCard(String cardId, TextFormatter formatter, ActionStore actionStore) {

        super(
                Preconditions.checkNotNull(cardId),
                Preconditions.checkNotNull(formatter),
                Preconditions.checkNotNull(actionStore)
        );

        // These inherited fields are available only after the superclass constructor has run, so
        // they are set here and not before super.
        subtitle.set(resourceProvider.getString(R.string.web_security_title));
        footerText.set(resourceProvider.getString(R.string.autopilot_wp_description));
        hintText.set(resourceProvider.getString(R.string.autopilot_wp_btn_view_list));
        dismissVisibility.set(R.drawable.fentarel_green);
    }

    @Override
    public void onPrimaryClick() {

        // The action is posted before the card is dismissed, and the analytics event is sent last.
        repository.postAction(1);

        dismissCard();

        AppServices.getAnalyticsTracker().trackEvent("web_protection",
                cardId, "interacted");
    }

    @Override
    public void onSecondaryClick() {

        super.onSecondaryClick();

        AppServices.getAnalyticsTracker().trackEvent("web_protection",
                cardId, "closed");
    }

    public static Callable<FentaRelCard> createProvider(
            final String cardId, final TextFormatter textFormatter, final ActionStore actionStore) {

        // The arguments are captured and reused; each call builds a separate card from them.
        return new Callable<FentaRelCard>() {
            @Override
            public FentaRelCard call() throws Exception {
                return new FentaRelCard(cardId, textFormatter, actionStore);
            }
        };
    }
}
