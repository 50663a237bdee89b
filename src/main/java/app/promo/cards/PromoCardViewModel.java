/*
 * Builds the title, subtitle, button text and four int display values of a promotional card from
 * its card id string, resolving text through a StringResolver. The constructor does all the work
 * once: a switch on the card id picks strings and overrides the int defaults, then the product
 * title for the offer's sku decides the button text, and an analytics show event is sent. The
 * getters only return the stored values.
 */
package app.promo.cards;

import android.text.TextUtils;

import app.attrs.AppServices;
import billing.SubscriptionViewModel;
import app.subscription3.SubscriptionManager;
import app.upsell2.CardTextProvider;
import app.upsell2.StringResolver;
import promo.card.LicenseCard;

import com.chilisecurity.security.R;

public class PromoCardViewModel implements CardTextProvider {

    /**
     * Final, so every switch branch, including default, must assign it.
     */
    private final CharSequence title;
    private final CharSequence subtitle;
    // the int fields below hold view visibility values (0 visible, 8 gone)
    private int iconRes;
    /**
     * Starting values apply whenever a case leaves a field alone; e.g. the TRIAL_1 to TRIAL_4
     * cases keep iconRes 0, accentColor 0, textColor 8 and backgroundRes 8.
     */
    private int accentColor = 0;
    private int textColor = 8;
    private int backgroundRes = 8;
    private String buttonText;

    public PromoCardViewModel(final SubscriptionManager licenseUtils, final StringResolver
            stringProvider, final LicenseCard flavorPromoOffers, final String cardId, final String
            source, final SubscriptionViewModel billingViewModel) {
        // A String switch throws NullPointerException on a null card id; unknown ids fall to
        // default.
        switch (cardId) {
            case "CARD_SUBS_PROMO_RENEW_1":
            case "CARD_SUBS_PROMO_RENEW_4":
                // The days-left count is passed as the format argument of the title resource.
                title = stringProvider.getQuantityString(R.string.renew_1_title, licenseUtils.getDaysLeft());
                // app_name_long is the Phrase placeholder key; its value is the long app name
                // resource.
                subtitle = stringProvider.getFormattedTwoArgs(R.string.renew_1_subtitle, "app_name_long", stringProvider.getStringById(R.string.app_name_long));
                iconRes = 0;
                break;

            case "CARD_SUBS_PROMO_RENEW_5":
            case "CARD_SUBS_PROMO_RENEW_6":
            case "CARD_SUBS_PROMO_RENEW_7":
                title = stringProvider.getStringById(R.string.renew_5_title);
                subtitle = stringProvider.getStringById(R.string.renew_5_subtitle);
                iconRes = 0;
                textColor = 0;
                break;

            case "CARD_SUBS_PROMO_TRIAL_1":
            case "CARD_SUBS_PROMO_TRIAL_2":
            case "CARD_SUBS_PROMO_TRIAL_3":
            case "CARD_SUBS_PROMO_TRIAL_4":
                title = stringProvider.getStringById(R.string.promo_titlebar_big);
                subtitle = stringProvider.getFormattedTwoArgs(R.string.promo_11_title, "app_name_long", stringProvider.getStringById(R.string.app_name_long));
                break;

            case "CARD_SUBS_PROMO_RENEW_8":
            case "CARD_SUBS_PROMO_RENEW_9":
            case "CARD_SUBS_PROMO_RENEW_10":
                title = stringProvider.getStringById(R.string.renew_last_chance);
                subtitle = stringProvider.getStringById(R.string.renew_8_subtitle);
                iconRes = 8;
                textColor = 0;
                break;

            case "CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE":
                title = stringProvider.getStringById(R.string.ds_trial_expired);
                subtitle = stringProvider.getStringById(R.string.dashboard_notification_renew_expired_zombie);
                iconRes = 8;
                break;

            case "CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE":
                title = stringProvider.getStringById(R.string.renew_expired_zombie_title);
                subtitle = stringProvider.getFormattedTwoArgs(R.string.renew_expired_zombie_message, "app_name_long", stringProvider.getStringById(R.string.app_name_long));
                iconRes = 8;
                break;

            case "CARD_SUBS_PROMO_TRIAL_5":
                title = stringProvider.getStringById(R.string.renew_2_title);
                subtitle = stringProvider.getStringById(R.string.renew_2_subtitle);
                iconRes = 0;
                textColor = 0;
                break;

            case "CARD_SUBS_PROMO_TRIAL_6":
                title = stringProvider.getStringById(R.string.renew_2_title);
                subtitle = stringProvider.getStringById(R.string.renew_2_subtitle);
                iconRes = 8;
                textColor = 0;
                break;

            case "CARD_SUBS_PROMO_TRIAL_7":
            case "CARD_SUBS_PROMO_TRIAL_8":
                title = stringProvider.getStringById(R.string.trial_7_title);
                subtitle = stringProvider.getStringById(R.string.trial_7_subtitle);
                iconRes = 8;
                textColor = 0;
                break;

            case "CARD_SUBS_PROMO_RENEW_RESELLER_1":
            case "CARD_SUBS_PROMO_RENEW_RESELLER_2":
            case "CARD_SUBS_PROMO_RENEW_RESELLER_3":
                final int daysLeft = licenseUtils.getDaysLeft();
                // Exactly one day left picks the last-day title; any other count, including 0 or
                // negative, goes through the quantity title; e.g. 5 formats renew_reseller_title
                // with 5.
                title = daysLeft == 1 ? stringProvider.getStringById(R.string
                    .renew_last_day_reseller_title) : stringProvider.getQuantityString(R.string
                    .renew_reseller_title, daysLeft);
                subtitle = stringProvider.getFormattedTwoArgs(R.string.renew_reseller_subtitle, "app_name_long", stringProvider.getStringById(R.string.app_name_long));
                iconRes = 8;
                // Only the reseller cards change accentColor and backgroundRes, flipping them to 8
                // and 0.
                accentColor = 8;
                backgroundRes = 0;
                break;

            case "CARD_SUBS_PROMO_RENEW_2":
                title = stringProvider.getStringById(R.string.renew_2_title);
                subtitle = stringProvider.getStringById(R.string.renew_2_subtitle);
                iconRes = 0;
                textColor = 0;
                break;

            case "CARD_SUBS_PROMO_RENEW_3":
                title = stringProvider.getStringById(R.string.renew_3_title);
                subtitle = stringProvider.getFormattedTwoArgs(R.string.renew_1_subtitle, "app_name_long", stringProvider.getStringById(R.string.app_name_long));
                iconRes = 0;
                break;

            default:
                title = stringProvider.getStringById(R.string.get_special_offer);
                // Default card: a generic offer title, an empty subtitle, iconRes 0, and the other
                // values at their starting values.
                subtitle = "";
                iconRes = 0;
        }

        // The value from getSubtitle serves as the sku for both billing lookups below.
        final String skuProduct = flavorPromoOffers.getSubtitle();
        // With no billing model the title is null, which takes the branch that sets textColor to
        // 8.
        final String titleProduct = billingViewModel != null ? billingViewModel.getTitleForSku(skuProduct) : null;

        if (!TextUtils.isEmpty(titleProduct)) {
            // Two resources joined by a space, the first formatted with the product title.
            buttonText = stringProvider.getFormattedString(R.string.disclosure_promo_offer_1, titleProduct) + " " + stringProvider.getStringById(R.string.disclosure_promo_offer_2);
        } else {
            // Overrides whatever the case chose; e.g. RENEW_5 sets textColor 0, and a missing
            // product title turns it back to 8, while buttonText stays null.
            textColor = 8;
        }

        // The last argument is the sku, or null when a billing model exists but its price for the
        // sku is empty; with no billing model the sku is still sent.
        AppServices.getAnalytics().trackEvent("show", "hardcoded_bms", source, null, billingViewModel != null && TextUtils.isEmpty(billingViewModel.getPriceForSku(skuProduct)) ? null : skuProduct);
    }

    @Override public CharSequence getTitle() {
        return title;
    }

    @Override public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * Null when no product title was found.
     */
    @Override public CharSequence getButtonText() {
        return buttonText;
    }

    @Override public int getIconRes() {
        return iconRes;
    }

    @Override
    public int getBackgroundRes() {
        return backgroundRes;
    }

    @Override public int getAccentColor() {
        return accentColor;
    }

    @Override public int getTextColor() {
        return textColor;
    }
}
