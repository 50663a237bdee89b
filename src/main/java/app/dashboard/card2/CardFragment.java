/*
 * Builds one dashboard card view and fills it from one of two Card models, chosen by the inherited
 * cardId: ReferralCard for "CARD_REFERRAL" and ShareCard for any other id. onCreateView inflates
 * the binding, copies the card's icon, title, description and button labels into it, and wires
 * both buttons to static handlers. Those handlers pass the host activity and the inherited
 * cardHolder number to the card's two actions. Each Card subclass decides what its actions do, and
 * both subclasses report the outcome through trackInteraction, which picks the analytics category
 * and extra parameter by subclass.
 */
package app.dashboard.card2;

import com.squareup.phrase.Phrase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.lantavia.security.NavigationReceiver;
import com.chilisecurity.security.R;

import app.ui.binding.ShareCardBinding;

import kotlin.Pair;

import app.share.ShareHelper;

import app.share.CardPromoManager;

import app.attrs.AppServices;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;


public final class CardFragment extends app.cards3.CardFragment {
    /**
     * Set in onCreateView; nothing in this class clears it.
     */
    private ShareCardBinding binding;

    /**
     * Non-null access to binding; checkNotNull fails when this is called before onCreateView has
     * inflated the view.
     */
    private final ShareCardBinding getBinding() {
        ShareCardBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToParent is false, so the inflated view is returned to the caller rather than
        // added to container here.
        this.binding = ShareCardBinding.inflate(inflater, container, false);
        // contentEquals compares characters, so only an id spelled exactly "CARD_REFERRAL" selects
        // ReferralCard and every other id selects ShareCard.
        Card holder = "CARD_REFERRAL".contentEquals(this.cardId) ? new ReferralCard(requireContext()) : new ShareCard(requireContext());
        this.getBinding().titleIcon.setImageResource(holder.getIconRes());
        this.getBinding().titleTv.setText(holder.getTitle());
        this.getBinding().subtitleTv.setText(holder.getDescription());
        // ReferralCard always has a null description, so its subtitle is GONE; ShareCard always
        // passes a string, so its subtitle is shown.
        this.getBinding().subtitleTv.setVisibility(holder.getDescriptionVisibility());
        // btnShare shows the closeTextRes label and btnDismiss shows the actionTextRes label; for
        // ShareCard these are R.string.share and R.string.rate_us_no_thanks.
        this.getBinding().btnShare.setText(getString(holder.getCloseTextRes()));
        this.getBinding().btnDismiss.setText(getString(holder.getActionTextRes()));
        // Clicks go through static helpers, which drop a click that arrives while the fragment has
        // no activity.
        this.getBinding().btnShare.setOnClickListener(view -> {
            handlePrimaryClick(this, holder, view);
        });
        this.getBinding().btnDismiss.setOnClickListener(view -> {
            handleSecondaryClick(this, holder, view);
        });
        // The chosen Card is stored as the root view's tag, so code that holds the view can reach
        // its model.
        this.getBinding().getRoot().setTag(holder);
        CardView root = this.getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    /**
     * Share card; its title is the share_card_title phrase with the app_name placeholder filled
     * from R.string.app_name.
     */
    public static final class ShareCard extends Card {
        public ShareCard(Context context) {
            super(R.drawable.share_card, Phrase.from(context, R.string.share_card_title).put("app_name", context.getString(R.string.app_name)).format().toString(), context.getString(R.string.share_card_content), R.string.share, R.string.rate_us_no_thanks);
        }

        @Override
        public void onPrimaryAction(Activity activity, int cardId) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // Only card number 1 shares and records an interaction; for any other number the
            // primary action does nothing.
            if (cardId == 1) {
                ShareHelper.share(activity, cardId);
                trackInteraction("dashboard", true);
            }
        }

        @Override
        public void onSecondaryAction(Activity activity, int cardId) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // The reminder and enableShareCard run for every card number, but only 1 and 5 are
            // tracked, as "dashboard" and "reports" respectively.
            ShareHelper.showShareReminder(activity);
            CardPromoManager.enableShareCard();
            if (cardId == 1) {
                trackInteraction("dashboard", false);
            } else if (cardId == 5) {
                trackInteraction("reports", false);
            }
        }
    }

    /**
     * Built through the default-argument constructor with mask 4; since 4 & 4 = 4 is nonzero, the
     * description becomes null and the subtitle is hidden.
     */
    private static final class ReferralCard extends Card {
        public ReferralCard(Context context) {
            super(R.drawable.icon_referal_card, context.getString(R.string.referral_content_title), null, R.string.learn_how, R.string.btn_text_nn, 4, null);
        }

        @Override
        public void onPrimaryAction(Activity activity, int cardId) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // Requests navigation to feature_share under navigation_more by broadcast, with
            // "dashboard_card" as the source tag.
            Intent intent = NavigationReceiver.buildNavigationIntent(activity, R.id.navigation_more, R.id.feature_share, "dashboard_card");
            Intrinsics.checkNotNullExpressionValue(intent, "buildNavigationIntent(\n \u2026HBOARD_CARD\n            )");
            activity.sendBroadcast(intent);
            // Either button dismisses the referral card; only the label sent to analytics differs.
            CardPromoManager.INSTANCE.dismissReferralCard();
            trackInteraction("dashboard", true);
        }

        @Override
        public void onSecondaryAction(Activity activity, int cardId) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            ShareHelper.showReferralReminder(activity);
            CardPromoManager.INSTANCE.dismissReferralCard();
            trackInteraction("dashboard", false);
        }
    }

    /**
     * Receives the fragment and card captured by the click lambda; getActivity returns null once
     * the fragment is detached, and the click is then ignored.
     */
    private static final void handlePrimaryClick(CardFragment cardFragment, Card holder, View view) {
        Intrinsics.checkNotNullParameter(cardFragment, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        FragmentActivity fragmentActivity = cardFragment.getActivity();
        if (fragmentActivity != null) {
            holder.onPrimaryAction(fragmentActivity, cardFragment.cardHolder);
        }
    }

    private static final void handleSecondaryClick(CardFragment cardFragment, Card holder, View view) {
        Intrinsics.checkNotNullParameter(cardFragment, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        FragmentActivity fragmentActivity = cardFragment.getActivity();
        if (fragmentActivity != null) {
            holder.onSecondaryAction(fragmentActivity, cardFragment.cardHolder);
        }
    }

    /**
     * Immutable display data for a card plus its two abstract actions; onCreateView uses the int
     * fields as drawable and string resource ids.
     */
    public abstract static class Card {
        private final String description;
        private final String title;
        private final int iconRes;

        private final int closeTextRes;

        private final int actionTextRes;

        public abstract void onPrimaryAction(Activity activity, int cardId);

        public abstract void onSecondaryAction(Activity activity, int cardId);

        public Card(int iconRes, String titleTv, String description, int closeTextRes, int actionTextRes) {
            Intrinsics.checkNotNullParameter(titleTv, "titleTv");
            this.iconRes = iconRes;
            this.title = titleTv;
            this.description = description;
            this.closeTextRes = closeTextRes;
            this.actionTextRes = actionTextRes;
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getDescription() {
            return this.description;
        }

        /**
         * A null description gives GONE; any non-null string, even an empty one, gives VISIBLE.
         */
        public final int getDescriptionVisibility() {
            return this.description == null ? View.GONE : View.VISIBLE;
        }

        public final int getIconRes() {
            return this.iconRes;
        }

        public final int getCloseTextRes() {
            return this.closeTextRes;
        }

        public final int getActionTextRes() {
            return this.actionTextRes;
        }

        // Default-argument form: when the mask has flag 4 set, the description falls back to null.
        public Card(int iconRes, String titleTv, String description, int closeTextRes, int actionTextRes, int mask, DefaultConstructorMarker marker) {
            this(iconRes, titleTv, (mask & 4) != 0 ? null : description, closeTextRes, actionTextRes);
        }

        /**
         * A ReferralCard sends category "referral" with a "campaign" entry holding the current
         * referral campaign setting; any other card sends "share" with no extra entry. The label
         * is "interacted" for true and "closed" for false. For example, the share card's secondary
         * button on card 5 sends ("share", "reports", "closed").
         */
        public final void trackInteraction(String action, boolean interacted) {
            Intrinsics.checkNotNullParameter(action, "action");
            Pair event;
            if (this instanceof ReferralCard) {
                event = new Pair("referral", new Pair("campaign", AppServices.getSettings().getReferralCampaign()));
            } else {
                event = new Pair("share", null);
            }
            String category = (String) event.getFirst();
            Pair pair = (Pair) event.getSecond();
            String label = interacted ? "interacted" : "closed";
            // With no extra pair, the three-argument trackEvent is used; otherwise the pair is
            // passed as a single map entry after a false flag.
            if (pair == null) {
                AppServices.getAnalytics().trackEvent(category, action, label);
            } else {
                AppServices.getAnalytics().trackEvent(category, action, label, false,
                        new java.util.AbstractMap.SimpleImmutableEntry<>((String) pair.getFirst(), pair.getSecond()));
            }
        }
    }
}
