/*
 * Builds the dashboard card model for the snap photo feature, filling its drawable and texts at
 * construction and reporting clicks to the analytics tracker. Instances come only from the
 * Callable returned by create, which builds the card when call() runs, since the constructor is
 * private.
 */
package app.cards4;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.cards3.TextFormatter;

import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

import app.attrs.AppServices;

public class SnapPhotoCard extends AutopilotCardViewModel {
    @Override
    public void onPrimaryClick() {
        // The primary click first hands action 4 to the inherited repository, then logs an
        // "interacted" event tagged with this card's id.
        repository.postAction(4);
        AppServices.getAnalyticsTracker().trackEvent("snap_photo", cardId, "interacted");
    }

    @Override
    public void onSecondaryClick() {
        // Keeps the base class's secondary-click handling and only adds a "closed" event.
        super.onSecondaryClick();
        AppServices.getAnalyticsTracker().trackEvent("snap_photo", cardId, "closed");
    }

    private SnapPhotoCard(String cardId, TextFormatter resourceProvider, ActionStore dashboardRepository) {
        super(cardId, resourceProvider, dashboardRepository);
        dismissVisibility.set(R.drawable.snapphoto_green);
        subtitle.set(this.resourceProvider.getString(R.string.snap_photo));
        footerText.set(this.resourceProvider.getString(R.string.autopilot_sp_not_configured));
        hintText.set(this.resourceProvider.getString(R.string.onboarding_text_button_activate));
    }

    static public Callable<SnapPhotoCard> create(final String cardId, final TextFormatter resourceProvider, final ActionStore dashboardRepository) {
        return new Callable<SnapPhotoCard>() {
            @Override
            public SnapPhotoCard call() {
                return new SnapPhotoCard(cardId, resourceProvider, dashboardRepository);
            }
        };
    }
}
