/*
 * Base for dashboard promotion cards. A subclass supplies a numeric state and the name of that
 * state. The icon, background and message getters switch on that name to pick drawables and
 * localized text. create() builds the only concrete card shown, LicenseCard.
 */
package promo.card;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.lantavia.security.material.cards.upsell.UpsellCardHelper;
import com.chilisecurity.security.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.attrs.AppServices;

public abstract class PromoCard {

    /**
     * A HashSet holding fifteen fixed identifier strings, built from a list so that membership
     * tests are hash lookups.
     */
    public final static Set<String> OFFER_IDS = new HashSet<>(Arrays.asList("96af31e3-634b-4cd9-b376-d48997cb7d8c",
            "700ed1d7-74cb-48e1-adc2-c529df9146f1",
            "fdbf1426-8212-43c1-9fe3-0097a8569ca5",
            "b7c93b91-da93-4a20-99f5-d9d475576bb2",
            "49569167-a510-4955-bff0-8ef66f0b5f49",
            "2e5ea2ce-c2df-4e55-9b2d-b68a9049b668",
            "8dc84cd6-8565-4b95-ae64-9cedbd48cfcd",
            "1fa3258e-b164-4922-8314-6364a2b63160",
            "2daf4963-7fae-4b0c-8289-71f741743286",
            "84ccf409-248a-4a7d-a29c-0f33df773d5d",
            "1e78b7d3-544b-47c5-9c05-88a2fa826f2e",
            "867f877c-be13-437e-835c-e5e452cf58a7",
            "c0336a45-64a4-4676-b50a-e18a5eb86e2a",
            "3d106ade-29e7-4dd6-aef1-02b529aaced3",
            "ed293fed-11c4-45aa-a092-fb30eb258f73"));

    /**
     * Passes the current state code through the subclass's name mapping, so both abstract methods
     * must agree on the codes.
     */
    public String getCurrentState() {
        return this.getStateName(this.getPromoState());
    }

    /**
     * Both hooks are package-private, so only subclasses in this package can implement them.
     */
    abstract int getPromoState();

    abstract String getStateName(int promoState);

    public static LicenseCard create() {
        return new LicenseCard();
    }

    public void onAttach(FragmentManager manager) {
    }

    /**
     * Renew states 6 to 9 get the second star icon, and every other name, including the names
     * LicenseCard returns, gets the default one.
     */
    public int getStarIconRes() {
        int cardState = this.getPromoState();
        String cardStateName = this.getStateName(cardState);
        switch (cardStateName) {
            case "CARD_SUBS_PROMO_RENEW_6":
            case "CARD_SUBS_PROMO_RENEW_7":
            case "CARD_SUBS_PROMO_RENEW_8":
            case "CARD_SUBS_PROMO_RENEW_9":
                return R.drawable.ic_banner_star_2;
            default:
                return R.drawable.ic_banner_star;
        }
    }

    /**
     * Uses the same grouping as the star icon: renew states 6 to 9 get the orange ripple, and the
     * rest get the forest green one.
     */
    public int getBackgroundRes() {
        int cardState = this.getPromoState();
        String cardStateName = this.getStateName(cardState);
        switch (cardStateName) {
            case "CARD_SUBS_PROMO_RENEW_6":
            case "CARD_SUBS_PROMO_RENEW_7":
            case "CARD_SUBS_PROMO_RENEW_8":
            case "CARD_SUBS_PROMO_RENEW_9":
                return R.drawable.ripple_orange;
            default:
                return R.drawable.ripple_green_forest;
        }
    }

    public String getMessage(Context context) {
        int cardState = this.getPromoState();
        String cardStateName = this.getStateName(cardState);
        // String switch on the state name, which is recomputed on each call rather than cached.
        switch (cardStateName) {
            case "CARD_AV_FREE_BMS_MIGRATION_OFFER":
                return UpsellCardHelper.Companion.getMigrationOfferText(context);

            case "CARD_SUBS_PROMO_RENEW_6":
            case "CARD_SUBS_PROMO_RENEW_7":
            case "CARD_SUBS_PROMO_RENEW_8":
            case "CARD_SUBS_PROMO_RENEW_9":
                // Days left serves both as the plural quantity and as the format argument: with 7
                // days, the plural form for 7 is chosen and 7 is filled in.
                return context.getResources().getQuantityString(R.plurals.dashboard_notification_renew_6_7_8_9, AppServices.getLicenseInfo().getDaysLeft(), AppServices.getLicenseInfo().getDaysLeft());

            case "CARD_SUBS_PROMO_RENEW_1":
            case "CARD_SUBS_PROMO_RENEW_4":
            case "CARD_SUBS_PROMO_RENEW_5":
                return context.getString(R.string.dashboard_notification_renew_1_4_5);
            case "CARD_SUBS_PROMO_RENEW_2":
            case "CARD_SUBS_PROMO_RENEW_3":
                return context.getString(R.string.dashboard_notification_renew_2_3);

            case "CARD_SUBS_PROMO_TRIAL_6":
                return context.getString(R.string.dashboard_notification_trial_6, AppServices.getLicenseInfo().getDaysLeft());
            case "CARD_SUBS_PROMO_TRIAL_1":
            case "CARD_SUBS_PROMO_TRIAL_2":
            case "CARD_SUBS_PROMO_TRIAL_3":
            case "CARD_SUBS_PROMO_TRIAL_4":
                return context.getString(R.string.dashboard_notification_trial_2_3_4, AppServices.getLicenseInfo().getDaysLeft());
            case "CARD_SUBS_PROMO_TRIAL_5":
                return context.getString(R.string.dashboard_notification_trial_5, AppServices.getLicenseInfo().getDaysLeft());

            case "CARD_ZENVOTO_OFFER_EXPIRED_ZOMBIE":
            case "CARD_ZENVOTO_OFFER":
                return context.getString(R.string.banner_offer);
            default:
                // Names not listed here, such as CARD_NONE or PARTNER_TRIAL, get the generic
                // special-offer text.
                return context.getString(R.string.get_special_offer);
        }

    }

    /**
     * Tells the dashboard whether to show the card, take it off, or leave it as it is.
     */
    public enum CardAction {
        NO_ACTION, REMOVE, DISPLAY
    }
}
