/*
 * Dashboard card for app lock whose footer and button texts depend on the card id; two ids are
 * handled, for new apps and for apps not locked. Instances are built only through the Callable
 * returned by create, so whoever holds it decides when construction happens. The primary click
 * posts action 3 to the repository. The secondary click keeps the base behavior. Both then log an
 * "app_lock" analytics event with the card id.
 */
package card.applock;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.attrs.AppServices;
import app.cards3.TextFormatter;
import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

public class AppLockNewAppCard extends AutopilotCardViewModel {

    @Override
    public void onPrimaryClick() {
        repository.postAction(3);
        AppServices.getAnalyticsTracker().trackEvent("app_lock", cardId, "interacted");
    }

    @Override
    public void onSecondaryClick() {
        super.onSecondaryClick();
        AppServices.getAnalyticsTracker().trackEvent("app_lock", cardId, "closed");
    }

    private AppLockNewAppCard(String cardId, TextFormatter resourceProvider, ActionStore deviceStorage) {
        super(cardId, resourceProvider, deviceStorage);
        // Receives a drawable resource id.
        dismissVisibility.set(R.drawable.applock_green);
        subtitle.set(resourceProvider.getString(R.string.applock_title));
        // Any other card id leaves the footer and hint unset, so only the icon and subtitle show.
        switch (cardId) {
            case "CARD_AUTOPILOT_AL_NEW_APP":
                String text = resourceProvider.getString(R.string.autopilot_new_app_al_generic);
                // The footer is the generic line plus a second line chosen by
                // deviceStorage.isEnabled(), joined with a newline.
                if (deviceStorage.isEnabled()) {
                    text += "\n" + resourceProvider.getString(R.string.autopilot_new_app_al_with_fingerprint);
                } else {
                    text += "\n" + resourceProvider.getString(R.string.autopilot_new_app_al_without_fingerprint);
                }
                footerText.set(text);
                hintText.set(resourceProvider.getString(R.string.onboarding_text_button_activate));
                break;
            case "CARD_AUTOPILOT_AL_NOT_LOCKED_APP":
                footerText.set(resourceProvider.getString(R.string.autopilot_not_locked_app_al_description));
                hintText.set(resourceProvider.getString(R.string.al_btn_goto_applock));
                break;
        }
    }

    /**
     * Each call() builds a new card from the captured arguments, and it throws no checked
     * exception.
     */
    public static Callable<AppLockNewAppCard> create(final String cardId,
                                                     final TextFormatter deviceResources, final ActionStore deviceStorage) {
        return new Callable<AppLockNewAppCard>() {
            @Override
            public AppLockNewAppCard call() {
                return new AppLockNewAppCard(cardId, deviceResources, deviceStorage);
            }
        };
    }
}
