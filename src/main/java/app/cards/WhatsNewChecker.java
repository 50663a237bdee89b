package app.cards;

import app.attrs.AppServices;

import promo.card.CardCallbacks;
import whatsnew.WhatsNewConfig;

/**
 * Whether the dashboard shows the what's new dialog: until it was dismissed, or counted as shown
 * as many times (days, see WhatsNewAlarmReceiver) as its configuration allows.
 */
public final class WhatsNewChecker {
    private final WhatsNewConfig config;
    private final CardCallbacks callbacks;

    public WhatsNewChecker(WhatsNewConfig config, CardCallbacks callbacks) {
        this.config = config;
        this.callbacks = callbacks;
    }

    public boolean shouldShow() {
        return AppServices.getSettings().getWhatsNewShown() < config.getDisplayLimit();
    }
}
