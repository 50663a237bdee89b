/*
 * Supplies a subscription promo card with everything it displays and does, driven by a promo state
 * string read once from the offer source at construction. The constructor turns that string into
 * resource IDs, animation names, colours and visibility values through a series of string
 * switches, each with its own default. Price text is built on demand from the billing repository,
 * with resource fallbacks whenever a price is missing. Construction also starts a SKU detail query
 * whose callback pushes a value through refreshSignalData, so observers know to rebuild price
 * text. nextImpression rotates assets with a per-instance counter, and the buy and tracking
 * methods resolve a source tag from fragment arguments before calling the purchase coordinator and
 * the analytics tracker.
 */
package app.promo;

import android.content.Context;
import android.os.BaseBundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.attrs.AppServices;
import app.dashboard2.DashboardScrollFragment;
import app.subscription3.SubscriptionManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import billing.GoogleBillingRepository;
import billing.PurchaseCoordinator;
import billing.SkuLists;
import billing.SkuQueryListener;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.cards.upsell.UpsellCard;
import com.chilisecurity.security.R;
import androidx.lifecycle.MutableLiveData;
import promo.card.LicenseCard;
import kotlin.Pair;
import kotlin.Triple;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * Every display field is final and set once by the constructor from promoId; only impressions
 * changes afterwards, so a different promo state needs a new instance, normally obtained through
 * the nested factory.
 */
public final class PromoCardViewModel extends ViewModel {
    /**
     * Asset file name such as ipm-3.json or ipm-renewal-6.json, or null for RENEW_2, RENEW_3,
     * RENEW_6 and RENEW_7, which take their pictures from nextImpression instead.
     */
    private final String animationFile;
    /**
     * Drawable ID set only for RENEW_2, RENEW_3, RENEW_6 and RENEW_7; null for every other state,
     * and also when promoId itself is null.
     */
    private final Integer iconRes;
    private final int contentRes;
    /**
     * Three string IDs: RENEW_8 and RENEW_9 get their own trio, and every other state, null
     * included, gets the shared default trio.
     */
    private final Triple<Integer, Integer, Integer> extraStrings;
    /**
     * The visibility fields hold only 0 or 8, the same numbers Android uses for View.VISIBLE and
     * View.GONE.
     */
    private final int extraVisibility;
    private final int secondaryVisibility;
    private final int renewVisibility;
    private final int headerRes;
    private final int accentColor;
    private final int secondaryColor;
    private final int extraTextRes;
    /**
     * yearlyVisibility and monthlyVisibility are set as opposites from isOffer at construction, so
     * exactly one of them is 0.
     */
    private final int yearlyVisibility;
    private final int monthlyVisibility;


    /**
     * Copied once from offer.getCurrentState(); a null value makes every switch below keep its
     * default and isRenewPromo return false.
     */
    private final String promoId;
    /**
     * getCurrentOfferSKU is called anew on every use, unlike the state string, which is read only
     * once in the constructor.
     */
    private final LicenseCard offer;
    private final GoogleBillingRepository priceProvider;
    private final PurchaseCoordinator buyFlow;
    private final AnalyticsTracker eventTracker;
    /**
     * Campaign label passed with every tracked event; it is one of three fixed values chosen in
     * the constructor.
     */
    private final String campaign;

    /**
     * Number of impressions handed out by nextImpression on this instance; it starts at 0 and
     * picks the rotating asset through a modulus.
     */
    private int impressions;

    public final Triple<Integer, Integer, Integer> getExtraStrings() {
        return this.extraStrings;
    }

    public final int getSecondaryVisibility() {
        return this.secondaryVisibility;
    }

    public final int getContentRes() {
        return this.contentRes;
    }

    public final int getExtraVisibility() {
        return this.extraVisibility;
    }

    public final int getRenewVisibility() {
        return this.renewVisibility;
    }

    public final int getHeaderRes() {
        return this.headerRes;
    }

    public final String getAnimationFile() {
        return this.animationFile;
    }

    public final Integer getIconRes() {
        return this.iconRes;
    }

    public final int getYearlyVisibility() {
        return this.yearlyVisibility;
    }

    public final int getAccentColor() {
        return this.accentColor;
    }

    public final int getExtraTextRes() {
        return this.extraTextRes;
    }

    /**
     * Receives a fresh Object each time SKU details arrive; the value carries no data, and only
     * the change is meant to notify observers. refreshSignalData exposes the same object under the
     * read-only LiveData type.
     */
    private final MutableLiveData<Object> refreshSignal;
    private final LiveData<Object> refreshSignalData;

    /**
     * Stateless selector shared by every instance; results depend only on the argument passed in,
     * never on the instance that calls.
     */
    private static final PromoAssets assets = new PromoAssets();

    /**
     * Gets the type of promo.
     *
     * @return true if we are in a renewal promo context.
     */
    public final boolean isRenewPromo() {
        // True only for RENEW_2, RENEW_3, RENEW_6 and RENEW_7, the states that rotate assets
        // through nextImpression; any other value, null included, gives false.
        boolean renew;
        // Breaking out of the labelled block skips the false return. Each case confirms with
        // equals after the hashCode match, so a different string with the same hash is not taken
        // as a match.
        matched:
        {
            if (this.promoId != null) {
                switch (this.promoId.hashCode()) {
                    case 973023251:
                        if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                            break matched;
                        }
                        break;
                    case 973023252:
                        if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                            break matched;
                        }
                        break;
                    case 973023255:
                        if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                            break matched;
                        }
                        break;
                    case 973023256:
                        if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                            break matched;
                        }
                }
            }

            renew = false;
            return renew;
        }

        renew = true;
        return renew;
    }

    public final int getMonthlyVisibility() {
        return this.monthlyVisibility;
    }

    public final int getSecondaryColor() {
        return this.secondaryColor;
    }

    public final LiveData<Object> getRefreshSignalData() {
        return this.refreshSignalData;
    }

    /**
     * Returns a next impression case and adds 1 to the total of the impressions
     *
     * @return Pair of animation file name and string resource ID, or null if the promo has no impressions.
     */
    public final Pair<String, Integer> nextImpression() {
        // Stays null for any state outside the four rotating renewal states, and the method then
        // returns null without touching the counter.
        Pair<String, Integer> impression = null;
        // RENEW_2 and RENEW_3 draw from the eight-step cycles, while RENEW_6 and RENEW_7 draw from
        // the seven-step cycles.
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        // With impressions at 9, 9 % 8 = 1 gives the icon_read animation paired
                        // with ipm_renew_2_2; both selectors use the same modulus, so name and
                        // text advance together.
                        impression = new Pair<>(assets.pickAnimation(this.impressions), assets.pickBodyRes(this.impressions));
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        impression = new Pair<>(assets.pickAnimation(this.impressions), assets.pickBodyRes(this.impressions));
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        // With impressions at 9, 9 % 7 = 2 gives the companion icon paired with
                        // ipm_renew_4_3, again one shared index for both parts.
                        impression = new Pair<>(assets.pickIcon(this.impressions), assets.pickExtraRes(this.impressions));
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        impression = new Pair<>(assets.pickIcon(this.impressions), assets.pickExtraRes(this.impressions));
                    }
            }
        }

        // The counter moves only when a pair was produced, so calls for other states leave it
        // unchanged at 0.
        if (impression != null) {
            ++this.impressions;
        }
        return impression;
    }

    /**
     * Builds a fresh MutableLiveData on every call, holding whether the value from fragment.getParentFragment() is a
     * DashboardScrollFragment. Observers of one call never see results of later calls.
     */
    public final LiveData<Boolean> checkFragmentType(Fragment fragment) {
        // getParentFragment gives null for a fragment attached straight to an activity, and
        // instanceof on null is false, so such a fragment yields false.
        return new MutableLiveData<>(Boolean.valueOf(fragment.getParentFragment() instanceof DashboardScrollFragment));
    }

    /**
     * @return true if the current offer is not the regular yearly subscription.
     */
    public final boolean isOffer() {
        // areEqual is null-safe: a null offer SKU is not equal to the regular yearly SKU and
        // therefore counts as an offer here.
        return !Intrinsics.areEqual(this.offer.getCurrentOfferSKU(), "com.lantavia.subscription_1y_v3");
    }

    /**
     * @param context context
     * @return The string existent on resources for monthly SKUs, or null while on offer.
     */
    public final String getMonthlyCta(Context context) {
        // Off offer, the monthly SKU title from the billing repository is formatted into
        // ipm_default_cta_monthly; on offer the method returns null without querying any price.
        boolean onOffer = this.isOffer();
        String cta;
        if (onOffer) {
            cta = null;
        } else {
            if (onOffer) {
                throw new NoWhenBranchMatchedException();
            }

            String price = this.priceProvider.getSkuTitle("com.lantavia.subscription_1m_v3");
            // A null title, for example before SKU details have arrived, falls back to the default
            // monthly price string, so the CTA is never built with a null price.
            if (price == null) {
                price = context.getString(R.string.price_bms_default_1month);
            }
            cta = context.getString(R.string.ipm_default_cta_monthly, price);
        }

        return cta;
    }

    /**
     * @param context context
     * @return Returns a disclosure text if on offer context and null otherwise.
     */
    public final StringBuilder buildDisclosure(Context context) {
        // Off offer the result is null. On offer, two disclosure sentences are joined with a
        // single space, and the first is formatted with the offer SKU title.
        boolean onOffer = this.isOffer();
        StringBuilder builder;
        if (onOffer) {
            builder = new StringBuilder();
            String price = this.priceProvider.getSkuTitle(this.offer.getCurrentOfferSKU());
            // Falls back to the default yearly price when the repository has no title for the
            // current offer SKU.
            if (price == null) {
                price = context.getString(R.string.price_bms_default_1year);
            }
            builder.append(context.getString(R.string.disclosure_promo_offer_1, price));
            builder.append(" ");
            builder.append(context.getString(R.string.disclosure_promo_offer_2));
        } else {
            if (onOffer) {
                throw new NoWhenBranchMatchedException();
            }

            builder = null;
        }

        return builder;
    }

    /**
     * @param context context
     * @return The string of the old price in the interface.
     */
    public final SpannableString buildOldPrice(Context context) {
        // Returns null off offer. On offer, the offer SKU title, or the default yearly price when
        // the title is missing, is formatted into ipm_offer_old_price.
        boolean onOffer = this.isOffer();
        SpannableString oldPrice = null;
        String text;
        if (onOffer) {
            String price = this.priceProvider.getSkuTitle(this.offer.getCurrentOfferSKU());
            if (price == null) {
                price = context.getString(R.string.price_bms_default_1year);
            }
            text = context.getString(R.string.ipm_offer_old_price, price);
        } else {
            if (onOffer) {
                throw new NoWhenBranchMatchedException();
            }

            text = null;
        }

        if (text != null) {
            oldPrice = new SpannableString(text);
            // The strikethrough spans the whole text, from index 0 to its length, with flags 0, so
            // every character is struck out.
            oldPrice.setSpan(new StrikethroughSpan(), 0, text.length(), 0);
        }

        return oldPrice;
    }

    /**
     * @param context context
     * @return The string existent on resources for yearly SKUs.
     */
    public final String getYearlyCta(Context context) {
        // Off offer the CTA uses the regular yearly SKU's title with ipm_default_cta_yearly; on
        // offer it uses the offer SKU's price with ipm_offer_cta_yearly.
        boolean onOffer = this.isOffer();
        String cta;
        if (!onOffer) {
            String price = this.priceProvider.getSkuTitle("com.lantavia.subscription_1y_v3");
            if (price == null) {
                price = context.getString(R.string.price_bms_default_1year);
            }
            cta = context.getString(R.string.ipm_default_cta_yearly, price);
        } else {
            if (!onOffer) {
                throw new NoWhenBranchMatchedException();
            }

            // This branch calls getSkuPrice, not getSkuTitle as the other price methods do, so it
            // reads a different field of the SKU details.
            String price = this.priceProvider.getSkuPrice(this.offer.getCurrentOfferSKU());
            if (price == null) {
                // Fallback: price_bms_default_1year_30off only when the offer SKU equals the
                // promo30 SKU; any other offer SKU, null included, gets
                // price_bms_default_1year_50off.
                price = context.getString(Intrinsics.areEqual(this.offer.getCurrentOfferSKU(), "com.lantavia.bms.1y.promo30")
                        ? R.string.price_bms_default_1year_30off : R.string.price_bms_default_1year_50off);
            }
            cta = context.getString(R.string.ipm_offer_cta_yearly, price);
        }

        return cta;
    }

    public final void trackClosed(Fragment fragment) {
        // The closed and show events carry the campaign and the resolved source, with the last two
        // tracker arguments passed as null.
        String source = this.getSource(fragment);
        this.eventTracker.trackEvent("closed", this.campaign, source, null, null);
    }

    public final void trackShown(Fragment fragment) {
        String source = this.getSource(fragment);
        this.eventTracker.trackEvent("show", this.campaign, source, null, null);
    }

    /**
     * Builds a source string generating the correct impression area.
     *
     * @param  fragment needed for args.
     * @return The desired source string.
     */
    private final String getSource(Fragment fragment) {
        // Missing fragment arguments, or a missing source entry, give the fixed dashboard_big_card
        // default, so the source passed to tracking is never null.
        BaseBundle arguments = fragment.getArguments();
        if (arguments != null) {
            String source = arguments.getString("source");
            if (source != null) {
                return source;
            }
        }

        return "dashboard_big_card";
    }

    private final void trackBuyClick(Fragment fragment, String sku) {
        // A detached fragment has no activity, so the method returns before starting a purchase or
        // logging anything.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        String source = this.getSource(fragment);
        // The purchase flow starts first, and the click_buy event then records the same source
        // together with the SKU.
        this.buyFlow.startPurchase(activity, sku, source);
        this.eventTracker.trackEvent("click_buy", this.campaign, source, null, sku);
    }

    public final void onBuyClick(Fragment fragment) {
        // Buys whatever SKU the offer reports at click time, which is the regular yearly SKU
        // whenever isOffer is false.
        String sku = this.offer.getCurrentOfferSKU();
        this.trackBuyClick(fragment, sku);
    }

    public final void onMonthlyBuyClick(Fragment fragment) {
        // Always buys the fixed monthly SKU, whatever the current offer state is.
        this.trackBuyClick(fragment, "com.lantavia.subscription_1m_v3");
    }

    /**
     * Order matters: offer must be set before promoId is read from it, refreshSignal must exist
     * before querySkuDetails because the listener writes to it, and promoId and offer must be set
     * before the switches, isOffer and isRenewPromo below.
     */
    private PromoCardViewModel(LicenseCard offer, GoogleBillingRepository priceProvider, PurchaseCoordinator buyFlow, SubscriptionManager subscriptionManager, AnalyticsTracker eventTracker) {
        super();
        this.offer = offer;
        this.priceProvider = priceProvider;
        this.buyFlow = buyFlow;
        this.eventTracker = eventTracker;
        this.promoId = this.offer.getCurrentState();
        // The migration flag wins over the trial check; otherwise trial subscriptions get
        // bms_trial and all others get bms_renew.
        this.campaign = UpsellCard.INSTANCE.isAvFreeMigration() ? "av_free_bms_migration" : (subscriptionManager.isTrialSubscription() ? "bms_trial" : "bms_renew");
        this.refreshSignal = new MutableLiveData<>();
        this.refreshSignalData = this.refreshSignal;
        List<String> products = SkuLists.BMS_INAPP_PRODUCTS;
        // The listener posts whether or not the query succeeded, so observers rebuild price text
        // even after a failure, and the price methods then use their default resources. setValue
        // is LiveData's main-thread setter, so the listener has to run on the main thread.
        priceProvider.querySkuDetails(products, new SkuQueryListener() {
            @Override
            public void onResult(boolean success) {
                PromoCardViewModel.this.refreshSignal.setValue(new Object());
            }
        });
        // Default for a null or unknown state is ipm-1.json. TRIAL_8 and TRIAL_9 reuse index 7,
        // both zombie states use index 8, and RENEW_1 uses index 1.
        String file = assets.trialAnimationName(1);
        if (this.promoId != null) {
            // Every switch in this constructor tests the string's hashCode and then confirms with
            // equals, so a string whose hash collides with a case keeps that switch's default.
            switch (this.promoId.hashCode()) {
                case -1179505061:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_1")) {
                        file = assets.trialAnimationName(1);
                    }
                    break;
                case -1179505060:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_2")) {
                        file = assets.trialAnimationName(2);
                    }
                    break;
                case -1179505059:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_3")) {
                        file = assets.trialAnimationName(3);
                    }
                    break;
                case -1179505058:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_4")) {
                        file = assets.trialAnimationName(4);
                    }
                    break;
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        file = assets.trialAnimationName(5);
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        file = assets.trialAnimationName(6);
                    }
                    break;
                case -1179505055:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_7")) {
                        file = assets.trialAnimationName(7);
                    }
                    break;
                case -1179505054:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_8")) {
                        file = assets.trialAnimationName(7);
                    }
                    break;
                case -1179505053:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_9")) {
                        file = assets.trialAnimationName(7);
                    }
                    break;
                case -939435338:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE")) {
                        file = assets.trialAnimationName(8);
                    }
                    break;
                // RENEW_10 to RENEW_12 share ipm-renewal-6.json; RENEW_4 and RENEW_5 share
                // ipm-renewal-3.json, and RENEW_8 and RENEW_9 share ipm-renewal-5.json.
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        file = assets.renewalAnimationName(6);
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        file = assets.renewalAnimationName(6);
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        file = assets.renewalAnimationName(6);
                    }
                    break;
                case 973023250:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_1")) {
                        file = assets.trialAnimationName(1);
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        // The four rotating renewal states get null here because their pictures
                        // come from nextImpression.
                        file = null;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        file = null;
                    }
                    break;
                case 973023253:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_4")) {
                        file = assets.renewalAnimationName(3);
                    }
                    break;
                case 973023254:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_5")) {
                        file = assets.renewalAnimationName(3);
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        file = null;
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        file = null;
                    }
                    break;
                case 973023257:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_8")) {
                        file = assets.renewalAnimationName(5);
                    }
                    break;
                case 973023258:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_9")) {
                        file = assets.renewalAnimationName(5);
                    }
                    break;
                case 1373381215:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE")) {
                        file = assets.trialAnimationName(8);
                    }
            }
        }

        this.animationFile = file;
        // Unlike the other switches, this one has a default branch that sets null, so the result
        // is null for every state except the four rotating ones.
        Integer icon = null;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        icon = R.drawable.ill_renewal_ipm_2;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        icon = R.drawable.ill_renewal_ipm_2;
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        icon = R.drawable.ill_renewal_ipm_4;
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        icon = R.drawable.ill_renewal_ipm_4;
                    }
                    break;
                default:
                    icon = null;
            }
        }

        this.iconRes = icon;
        // The default ipm_header_1_8 covers TRIAL_1, both zombie states and a null or unknown
        // state; TRIAL_7 to TRIAL_9 and RENEW_10 to RENEW_12 share ipm_header_7.
        int resource = R.string.ipm_header_1_8;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -1179505060:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_2")) {
                        resource = R.string.ipm_header_2;
                    }
                    break;
                case -1179505059:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_3")) {
                        resource = R.string.ipm_header_3;
                    }
                    break;
                case -1179505058:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_4")) {
                        resource = R.string.ipm_header_4;
                    }
                    break;
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        resource = R.string.ipm_header_5;
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        resource = R.string.ipm_header_6;
                    }
                    break;
                case -1179505055:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_7")) {
                        resource = R.string.ipm_header_7;
                    }
                    break;
                case -1179505054:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_8")) {
                        resource = R.string.ipm_header_7;
                    }
                    break;
                case -1179505053:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_9")) {
                        resource = R.string.ipm_header_7;
                    }
                    break;
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        resource = R.string.ipm_header_7;
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        resource = R.string.ipm_header_7;
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        resource = R.string.ipm_header_7;
                    }
                    break;
                case 973023250:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_1")) {
                        resource = R.string.ipm_renew_1_4_5_header;
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        resource = R.string.ipm_renew_2_3_header;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        resource = R.string.ipm_renew_2_3_header;
                    }
                    break;
                case 973023253:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_4")) {
                        resource = R.string.ipm_renew_1_4_5_header;
                    }
                    break;
                case 973023254:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_5")) {
                        resource = R.string.ipm_renew_1_4_5_header;
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        resource = R.string.ipm_renew_6_7_header;
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        resource = R.string.ipm_renew_6_7_header;
                    }
                    break;
                case 973023257:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_8")) {
                        resource = R.string.ipm_renew_8_9_header;
                    }
                    break;
                case 973023258:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_9")) {
                        resource = R.string.ipm_renew_8_9_header;
                    }
            }
        }

        this.headerRes = resource;
        // Set to 8 for TRIAL_5, TRIAL_6, RENEW_2, RENEW_3, RENEW_8 and RENEW_9; every other state
        // keeps 0.
        int visibility = 0;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        visibility = 8;
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        visibility = 8;
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        visibility = 8;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        visibility = 8;
                    }
                    break;
                case 973023257:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_8")) {
                        visibility = 8;
                    }
                    break;
                case 973023258:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_9")) {
                        visibility = 8;
                    }
            }
        }

        this.extraVisibility = visibility;
        // The default ipm_content_1 is kept by TRIAL_1, TRIAL_5, TRIAL_6, RENEW_2, RENEW_3,
        // RENEW_8, RENEW_9 and null; TRIAL_7 to TRIAL_9 and RENEW_10 to RENEW_12 share
        // ipm_content_7.
        int content = R.string.ipm_content_1;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -939435338:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE")) {
                        content = R.string.ipm_content_8;
                    }
                    break;
                case -1179505060:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_2")) {
                        content = R.string.ipm_content_2_3;
                    }
                    break;
                case -1179505059:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_3")) {
                        content = R.string.ipm_content_2_3;
                    }
                    break;
                case -1179505058:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_4")) {
                        content = R.string.ipm_content_4;
                    }
                    break;
                case -1179505055:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_7")) {
                        content = R.string.ipm_content_7;
                    }
                    break;
                case -1179505054:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_8")) {
                        content = R.string.ipm_content_7;
                    }
                    break;
                case -1179505053:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_9")) {
                        content = R.string.ipm_content_7;
                    }
                    break;
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        content = R.string.ipm_content_7;
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        content = R.string.ipm_content_7;
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        content = R.string.ipm_content_7;
                    }
                    break;
                case 1373381215:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE")) {
                        content = R.string.ipm_content_8;
                    }
                    break;
                case 973023250:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_1")) {
                        content = R.string.ipm_renew_1_4_5_content;
                    }
                    break;
                case 973023253:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_4")) {
                        content = R.string.ipm_renew_1_4_5_content;
                    }
                    break;
                case 973023254:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_5")) {
                        content = R.string.ipm_renew_1_4_5_content;
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        content = R.string.ipm_renew_6_7_content;
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        content = R.string.ipm_renew_6_7_content;
                    }
            }
        }

        this.contentRes = content;
        // True for TRIAL_2 to TRIAL_9, RENEW_10 to RENEW_12 and the four rotating renewal states.
        // That leaves secondaryVisibility at 0 only for TRIAL_1, both zombie states, RENEW_1,
        // RENEW_4, RENEW_5, RENEW_8, RENEW_9 and a null or unknown state.
        boolean hidden = false;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -1179505060:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_2")) {
                        hidden = true;
                    }
                    break;
                case -1179505059:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_3")) {
                        hidden = true;
                    }
                    break;
                case -1179505058:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_4")) {
                        hidden = true;
                    }
                    break;
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        hidden = true;
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        hidden = true;
                    }
                    break;
                case -1179505055:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_7")) {
                        hidden = true;
                    }
                    break;
                case -1179505054:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_8")) {
                        hidden = true;
                    }
                    break;
                case -1179505053:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_9")) {
                        hidden = true;
                    }
                    break;
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        hidden = true;
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        hidden = true;
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        hidden = true;
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        hidden = true;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        hidden = true;
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        hidden = true;
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        hidden = true;
                    }
            }
        }

        int secondary;
        if (hidden) {
            secondary = 8;
        } else {
            secondary = 0;
        }

        this.secondaryVisibility = secondary;
        Triple<Integer, Integer, Integer> extras;
        // areEqual tolerates a null promoId, which then gets the default trio.
        if (Intrinsics.areEqual(this.promoId, "CARD_SUBS_PROMO_RENEW_8") || Intrinsics.areEqual(this.promoId, "CARD_SUBS_PROMO_RENEW_9")) {
            extras = new Triple<>(Integer.valueOf(R.string.ipm_renew_8_9_extra_1), Integer.valueOf(R.string.ipm_renew_8_9_extra_2), Integer.valueOf(R.string.ipm_renew_8_9_extra_3));
        } else {
            extras = new Triple<>(Integer.valueOf(R.string.ipm_extra_1_8_1), Integer.valueOf(R.string.ipm_extra_1_8_2), Integer.valueOf(R.string.ipm_extra_1_8_3));
        }

        this.extraStrings = extras;
        // On offer, monthly is 0 and yearly is 8; off offer it is the reverse.
        this.monthlyVisibility = this.isOffer() ? 0 : 8;
        int yearly;
        if (this.isOffer()) {
            yearly = 8;
        } else {
            yearly = 0;
        }

        this.yearlyVisibility = yearly;
        // The resource variable is reused for a colour ID. The default is cobalt05; amethist05
        // goes to TRIAL_5, RENEW_2 and RENEW_3, and chili05 to TRIAL_6 and RENEW_8 to RENEW_12.
        resource = R.color.cobalt05;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        resource = R.color.amethist05;
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        resource = R.color.chili05;
                    }
                    break;
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        resource = R.color.chili05;
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        resource = R.color.chili05;
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        resource = R.color.chili05;
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        resource = R.color.amethist05;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        resource = R.color.amethist05;
                    }
                    break;
                case 973023257:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_8")) {
                        resource = R.color.chili05;
                    }
                    break;
                case 973023258:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_9")) {
                        resource = R.color.chili05;
                    }
            }
        }

        this.accentColor = resource;
        // The default is ipm_extra_7, which RENEW_8 and RENEW_9 also set explicitly. TRIAL_5 and
        // TRIAL_6 each get their own string, RENEW_10 to RENEW_12 share one, and so do the pairs
        // RENEW_2 with RENEW_3 and RENEW_6 with RENEW_7.
        int extraText = R.string.ipm_extra_7;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        extraText = R.string.ipm_extra_5;
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        extraText = R.string.ipm_extra_6;
                    }
                    break;
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        extraText = R.string.ipm_renew_extra_8__12;
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        extraText = R.string.ipm_renew_extra_8__12;
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        extraText = R.string.ipm_renew_extra_8__12;
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        extraText = R.string.ipm_renew_2_3_extra;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        extraText = R.string.ipm_renew_2_3_extra;
                    }
                    break;
                case 973023255:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_6")) {
                        extraText = R.string.ipm_renew_6_7_extra;
                    }
                    break;
                case 973023256:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_7")) {
                        extraText = R.string.ipm_renew_6_7_extra;
                    }
                    break;
                case 973023257:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_8")) {
                        extraText = R.string.ipm_extra_7;
                    }
                    break;
                case 973023258:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_9")) {
                        extraText = R.string.ipm_extra_7;
                    }
            }
        }

        this.extraTextRes = extraText;
        // Uses the same state groups as the accent colour, with the matching colour minus the 05
        // suffix, so accentColor and secondaryColor always come from the same colour name.
        resource = R.color.cobalt;
        if (this.promoId != null) {
            switch (this.promoId.hashCode()) {
                case -1179505057:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_5")) {
                        resource = R.color.amethist;
                    }
                    break;
                case -1179505056:
                    if (this.promoId.equals("CARD_SUBS_PROMO_TRIAL_6")) {
                        resource = R.color.chili;
                    }
                    break;
                case 98949726:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_10")) {
                        resource = R.color.chili;
                    }
                    break;
                case 98949727:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_11")) {
                        resource = R.color.chili;
                    }
                    break;
                case 98949728:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_12")) {
                        resource = R.color.chili;
                    }
                    break;
                case 973023251:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_2")) {
                        resource = R.color.amethist;
                    }
                    break;
                case 973023252:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_3")) {
                        resource = R.color.amethist;
                    }
                    break;
                case 973023257:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_8")) {
                        resource = R.color.chili;
                    }
                    break;
                case 973023258:
                    if (this.promoId.equals("CARD_SUBS_PROMO_RENEW_9")) {
                        resource = R.color.chili;
                    }
            }
        }

        this.secondaryColor = resource;
        // Shown (0) only for the four rotating renewal states, by reusing isRenewPromo after
        // promoId is set.
        this.renewVisibility = this.isRenewPromo() ? 0 : 8;
    }

    /**
     * Public entry point used by the factory; it ignores the marker argument, which may be null,
     * and delegates to the private constructor.
     */
    public PromoCardViewModel(LicenseCard offer, GoogleBillingRepository priceProvider, PurchaseCoordinator buyFlow, SubscriptionManager subscriptionManager, AnalyticsTracker eventTracker, DefaultConstructorMarker marker) {
        this(offer, priceProvider, buyFlow, subscriptionManager, eventTracker);
    }

    /**
     * Pure selectors that map an index or count to asset names and string IDs; they keep no state,
     * so the same argument always gives the same pick.
     */
    private static final class PromoAssets {
        public final String trialAnimationName(int index) {
            // Example: index 3 gives ipm-3.json.
            return "ipm-" + index + ".json";
        }

        public final String renewalAnimationName(int index) {
            // Example: index 6 gives ipm-renewal-6.json.
            return "ipm-renewal-" + index + ".json";
        }

        private final String pickAnimation(int impressions) {
            String animation;
            // impressions % 8 cycles through eight names, and remainder 7 goes to the default
            // branch. A negative count gives a negative remainder and also lands on the default
            // branch.
            switch (impressions % 8) {
                case 0:
                    animation = "ipm-renewal-2-icon_chat.json";
                    break;
                case 1:
                    animation = "ipm-renewal-2-icon_read.json";
                    break;
                case 2:
                    animation = "ipm-renewal-2-icon_shop.json";
                    break;
                case 3:
                    animation = "ipm-renewal-2-icon_try.json";
                    break;
                case 4:
                    animation = "ipm-renewal-2-icon_check.json";
                    break;
                case 5:
                    animation = "ipm-renewal-2-icon_google.json";
                    break;
                case 6:
                    animation = "ipm-renewal-2-icon_vacation.json";
                    break;
                default:
                    animation = "ipm-renewal-2-icon_dinner.json";
            }

            return animation;
        }

        private final String pickIcon(int impressions) {
            String icon;
            // A seven-step cycle, so RENEW_6 and RENEW_7 repeat after every seven impressions;
            // remainder 6 goes to the default branch.
            switch (impressions % 7) {
                case 0:
                    icon = "ipm-renewal-4-icon_friends.json";
                    break;
                case 1:
                    icon = "ipm-renewal-4-icon_communication.json";
                    break;
                case 2:
                    icon = "ipm-renewal-4-icon_companion.json";
                    break;
                case 3:
                    icon = "ipm-renewal-4-icon_wallet.json";
                    break;
                case 4:
                    icon = "ipm-renewal-4-icon_information.json";
                    break;
                case 5:
                    icon = "ipm-renewal-4-icon_storage.json";
                    break;
                default:
                    icon = "ipm-renewal-4-icon_media.json";
            }

            return icon;
        }

        private final int pickBodyRes(int impressions) {
            int body;
            // Uses the same % 8 index as pickAnimation, so within one nextImpression call the body
            // string advances in step with the animation.
            switch (impressions % 8) {
                case 0:
                    body = R.string.ipm_renew_2_1;
                    break;
                case 1:
                    body = R.string.ipm_renew_2_2;
                    break;
                case 2:
                    body = R.string.ipm_renew_2_3;
                    break;
                case 3:
                    body = R.string.ipm_renew_2_4;
                    break;
                case 4:
                    body = R.string.ipm_renew_2_5;
                    break;
                case 5:
                    body = R.string.ipm_renew_2_6;
                    break;
                case 6:
                    body = R.string.ipm_renew_2_7;
                    break;
                default:
                    body = R.string.ipm_renew_2_8;
            }

            return body;
        }

        private final int pickExtraRes(int impressions) {
            int extra;
            // Uses the same % 7 index as pickIcon, so the extra string stays aligned with the icon
            // from the same call.
            switch (impressions % 7) {
                case 0:
                    extra = R.string.ipm_renew_4_1;
                    break;
                case 1:
                    extra = R.string.ipm_renew_4_2;
                    break;
                case 2:
                    extra = R.string.ipm_renew_4_3;
                    break;
                case 3:
                    extra = R.string.ipm_renew_4_4;
                    break;
                case 4:
                    extra = R.string.ipm_renew_4_5;
                    break;
                case 5:
                    extra = R.string.ipm_renew_4_6;
                    break;
                default:
                    extra = R.string.ipm_renew_4_7;
            }

            return extra;
        }

        private PromoAssets() {
        }

    }

    /**
     * create builds a PromoCardViewModel without consulting modelClass, and the cast to T is
     * unchecked.
     */
    public static final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        /**
         * The factory constructor is private, so this companion's newFactory is how outside code
         * obtains a factory.
         */
        public static final Companion companion = new Companion();

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Collaborators come from app-wide accessors and singletons each time create runs, so
            // every new model reads the offer state current at that moment.
            LicenseCard offer = AppServices.getPromoOffers();
            GoogleBillingRepository priceProvider = GoogleBillingRepository.INSTANCE;
            PurchaseCoordinator buyFlow = PurchaseCoordinator.getInstance();
            SubscriptionManager subscriptionManager = AppServices.getSubscriptions();
            AnalyticsTracker eventTracker = AppServices.getECManager();
            return (T) (new PromoCardViewModel(offer, priceProvider, buyFlow, subscriptionManager, eventTracker, null));
        }

        private ViewModelFactory() {
        }

        public static final class Companion {
            /**
             * Returns a new factory on every call; factories hold no state, so any one of them
             * builds the same kind of model.
             */
            public final PromoCardViewModel.ViewModelFactory newFactory() {
                return new PromoCardViewModel.ViewModelFactory();
            }

            private Companion() {
            }

        }
    }
}
