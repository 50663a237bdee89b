package app.cards;

import app.attrs.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * The card shown once: the autopilot's introduction, after onboarding, until it is dismissed (its
 * dismissal is never undone by an event).
 */
public final class CardRuleOneShot extends CardBase {

    public CardRuleOneShot(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        if (AppServices.getSettings().isOnboardingCompleted()) {
            ids.add("CARD_AUTOPILOT_INFO");
        }
        return ids;
    }
}
