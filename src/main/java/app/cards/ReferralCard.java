package app.cards;

import app.share.CardPromoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The share card of the dashboard: CARD_REFERRAL while a referral campaign is saved, else
 * CARD_SHARE once sharing the app is offered to this user.
 */
public final class ReferralCard extends CardBase {

    public ReferralCard(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        if (CardPromoManager.INSTANCE.hasReferralCampaign()) {
            ids.add("CARD_REFERRAL");
        } else if (CardPromoManager.INSTANCE.isShareEligible()) {
            ids.add("CARD_SHARE");
        }
        return ids;
    }
}
