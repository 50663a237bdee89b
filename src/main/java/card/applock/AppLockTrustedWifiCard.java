/*
 * Dashboard card for app lock with fixed footer and button texts; unlike AppLockNewAppCard it does
 * not branch on the card id. It is created only through the Callable returned by create. The
 * primary click posts action 7, and the secondary click keeps the base behavior. Both log an
 * "app_lock" analytics event with the card id.
 */
package card.applock;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.attrs.AppServices;
import app.cards3.TextFormatter;
import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

public class AppLockTrustedWifiCard extends AutopilotCardViewModel {
    @Override
    public void onPrimaryClick() {
        repository.postAction(7);
        AppServices.getAnalyticsTracker().trackEvent("app_lock", cardId, "interacted");
    }

    @Override
    public void onSecondaryClick() {
        super.onSecondaryClick();
        AppServices.getAnalyticsTracker().trackEvent("app_lock", cardId, "closed");
    }

    /**
     * Private, so cards are built only when the Callable from create runs.
     */
    private AppLockTrustedWifiCard(String cardId, TextFormatter resourceProvider, ActionStore deviceStorage) {
        super(cardId, resourceProvider, deviceStorage);
        dismissVisibility.set(R.drawable.applock_green);
        subtitle.set(resourceProvider.getString(R.string.applock_title));
        footerText.set(resourceProvider.getString(R.string.autopilot_al_set_trusted_description));
        hintText.set(resourceProvider.getString(R.string.autopilot_al_trusted_wifi_btn_text));
    }

    public static Callable<AppLockTrustedWifiCard> create(final String cardId,
                                                          final TextFormatter deviceResources, final ActionStore deviceStorage) {
        return new Callable<AppLockTrustedWifiCard>() {
            @Override
            public AppLockTrustedWifiCard call() {
                return new AppLockTrustedWifiCard(cardId, deviceResources, deviceStorage);
            }
        };
    }
}
