package app.cards;

import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi;
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The renew offers of a paid subscription that runs out: CARD_SUBS_PROMO_RENEW_n in its last 12
 * days (n days left), CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE once it has expired. A trial is
 * CardRuleTrial's.
 */
public final class CardRuleExpiring extends CardBase {

    public CardRuleExpiring(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        SubscriptionInfo subscription = SubscriptionApi.INSTANCE.getSubscription();
        if (subscription == null || "trial".equals(subscription.getType())) {
            return ids;
        }
        int days = subscription.getRemainingDays();
        if (days <= 0) {
            ids.add("CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE");
        } else if (days <= 12) {
            ids.add("CARD_SUBS_PROMO_RENEW_" + days);
        }
        return ids;
    }
}
