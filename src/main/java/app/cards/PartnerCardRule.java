package app.cards;

import app.attrs.AppServices;

import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi;
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner's licence card: for an account signed in through a partner, PARTNER_EXPIRED once its
 * subscription has no days left (or there is none), PARTNER_TRIAL while 3 days or fewer are left.
 */
public final class PartnerCardRule extends CardBase {

    public PartnerCardRule(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        if (!AppServices.getPartnerManager().isPartner()) {
            return ids;
        }
        SubscriptionInfo subscription = SubscriptionApi.INSTANCE.getSubscription();
        int days = subscription != null ? subscription.getRemainingDays() : 0;
        if (days <= 0) {
            ids.add("PARTNER_EXPIRED");
        } else if (days <= 3) {
            ids.add("PARTNER_TRIAL");
        }
        return ids;
    }
}
