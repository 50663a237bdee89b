/*
 * Builds the dashboard autopilot card for the anti-theft feature. A Callable from createProvider
 * constructs the card, and the constructor null-checks every argument and fills the inherited
 * observable text and icon fields from resources. The primary click posts an action to the
 * inherited repository, and the secondary click defers to the base class. Both clicks then record
 * an "anti_theft" analytics event tagged with the card id.
 */
package antitheft2;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.attrs.AppServices;
import app.cards3.TextFormatter;
import common.Preconditions;
import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

public class AntiTheftCard extends AutopilotCardViewModel {

    @Override
    public void onPrimaryClick() {
        // Posts action code 6 to the inherited repository before the click is reported as
        // "interacted".
        repository.postAction(6);
        AppServices.getAnalyticsTracker().trackEvent("anti_theft", cardId, "interacted");
    }

    @Override
    public void onSecondaryClick() {
        // The base behaviour runs first, and only then is the "closed" event logged.
        super.onSecondaryClick();
        AppServices.getAnalyticsTracker().trackEvent("anti_theft", cardId, "closed");
    }

    private AntiTheftCard(String cardId, TextFormatter formatter, ActionStore actions) {
        // Each argument is null-checked before it reaches the superclass, so a null fails at
        // construction rather than on later use.
        super(Preconditions.checkNotNull(cardId), Preconditions.checkNotNull(formatter), Preconditions.checkNotNull(actions));

        subtitle.set(resourceProvider.getString(R.string.antitheft_title));
        footerText.set(resourceProvider.getString(R.string.autopilot_at_not_configured_description));
        hintText.set(resourceProvider.getString(R.string.onboarding_text_button_activate));
        dismissVisibility.set(R.drawable.antitheft_green);
    }

    /**
     * Returns a Callable, so no card exists until call() runs, and each call() builds a new
     * instance from the captured arguments.
     */
    public static Callable<AntiTheftCard> createProvider(final String cardId, final TextFormatter formatter, final ActionStore actions) {
        return new Callable<AntiTheftCard>() {
            @Override
            public AntiTheftCard call() throws Exception {
                return new AntiTheftCard(cardId, formatter, actions);
            }
        };
    }
}
