package app.cards;

import com.lantavia.security.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The card that offers the move to the suite's trial, where the build offers it.
 */
public final class BravaLiaCard extends CardBase {

    public BravaLiaCard(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        if (AppConfig.hasTsTrial) {
            ids.add("CARD_MIGRATE_TO_TS_START");
        }
        return ids;
    }
}
