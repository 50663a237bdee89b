package app.cards;

import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi;
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers of a trial subscription: CARD_SUBS_PROMO_TRIAL_n in its last 9 days (n days left),
 * CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE once it has expired. CardManager pauses a dismissed one.
 */
public final class CardRuleTrial extends CardBase {

    public CardRuleTrial(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        SubscriptionInfo subscription = SubscriptionApi.INSTANCE.getSubscription();
        if (subscription == null || !"trial".equals(subscription.getType())) {
            return ids;
        }
        int days = subscription.getRemainingDays();
        if (days <= 0) {
            ids.add("CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE");
        } else if (days <= 9) {
            ids.add("CARD_SUBS_PROMO_TRIAL_" + days);
        }
        return ids;
    }
}
