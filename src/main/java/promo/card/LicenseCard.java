/*
 * Decides whether the license reminder card shows and what it says, from the license's validity
 * and its days left. getPromoState reduces these to one of four codes: 100 none, 101 one day left,
 * 102 two or three days left, 103 expired. getAction, getTitle and getStateName each recompute or
 * take that code and map it to an action, a localized title or a state name.
 */
package promo.card;

import android.content.Context;

import com.chilisecurity.security.R;

import app.attrs.AppServices;

public class LicenseCard extends PromoCard {

    @Override
    public int getPromoState() {
        // Both values are read fresh from the license info on each call, so the code follows the
        // current license state.
        boolean hasLicense = !AppServices.getLicenseInfo().isLicenseInvalid();
        int availableDays = AppServices.getLicenseInfo().getDaysLeft();
        if (hasLicense) {
            // Trial codes need a valid license: 3 days gives 102, 1 day gives 101, and 5 days
            // falls through to 100.
            if (availableDays > 1 && availableDays <= 3) {
                //PARTNER_TRIAL
                return 102;
            } else if (availableDays > 0 && availableDays <= 1) {
                //PARTNER_TRIAL
                return 101;
            }
        }

        // Checked whatever the license validity, so 0 or negative days always give 103.
        if (availableDays <= 0) {
            //PARTNER_EXPIRED
            return 103;
        }
        //CARD_NONE
        return 100;
    }

    /**
     * Expired always shows and none always removes. A trial code shows only while it differs from
     * the state the card was last removed in: state 102 with alreadyRemovedState 102 gives
     * NO_ACTION, and with 101 it gives DISPLAY.
     */
    public CardAction getAction(int alreadyRemovedState) {
        int lastPromoStateTrial = this.getPromoState();
        switch (lastPromoStateTrial) {
            case 103: {
                return CardAction.DISPLAY;
            }
            case 100: {
                return CardAction.REMOVE;
            }
            default:
                if (lastPromoStateTrial != alreadyRemovedState) {
                    return CardAction.DISPLAY;
                }
                return CardAction.NO_ACTION;
        }
    }

    public String getTitle(Context context) {
        String title = null;
        int status = this.getPromoState();
        // Read apart from the state, and used only as the format argument of the two-or-three-day
        // title, so 3 days left yields that string with 3 filled in.
        int leftDays = AppServices.getLicenseInfo().getDaysLeft();
        switch (status) {
            case 101: {
                title = context.getString(R.string.LicenseNotificationExpiration_1_day);
                break;
            }
            case 102: {
                title = context.getString(R.string.LicenseNotificationExpiration_x_days, leftDays);
                break;
            }
            case 103: {
                title = context.getString(R.string.LicenseNotification_status_expired);
                break;
            }
            default:
                break;
        }
        // Null for code 100, when no title applies.
        return title;
    }

    public String getSubtitle() {
        return null;
    }

    @Override
    public String getStateName(int promoState) {
        // Any code other than 101, 102 or 103 maps to CARD_NONE.
        String current = "CARD_NONE";
        switch (promoState) {
            case 102:
            case 101:
                current = "PARTNER_TRIAL";
                break;
            case 103:
                current = "PARTNER_EXPIRED";
                break;
        }
        return current;
    }

    /**
     * The yearly product the offer sells: the half-price one of the free antivirus migration,
     * else the regular yearly subscription.
     */
    public String getCurrentOfferSKU() {
        return com.lantavia.security.material.cards.upsell.UpsellCard.INSTANCE.isAvFreeMigration()
                ? "com.lantavia.bms.1y.promo50" : "com.lantavia.subscription_1y_v3";
    }
}
