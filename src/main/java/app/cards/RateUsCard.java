package app.cards;

import app.attrs.AppServices;

import com.lantavia.security.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The rate-us card, where the build has it, while the rate-us state is 3 (due). Showing it sets the
 * state back to 0, rating (RateUsFragment) to 4.
 */
public final class RateUsCard extends CardBase {

    public RateUsCard(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        if (AppConfig.hasRateUsCard && AppServices.getSettings().getRateUsState() == 3) {
            ids.add("CARD_RATE_US");
        }
        return ids;
    }
}
