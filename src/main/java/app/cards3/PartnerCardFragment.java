/*
 * Builds the dashboard card for two partner license states, choosing a layout from cardId and then
 * wiring the views that layout holds. onCreateView runs readArguments, resolveLayoutId, inflation
 * and bindCards in that order, so cardId must already hold a value before the layout is picked.
 * Taps on the dismiss button, the activate-license button and the big card all arrive at one
 * onClick, which dismisses the card, opens the license key dialog or navigates to the central
 * upsell overlay.
 */
package app.cards3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;


import app.attrs.AppServices;
import app.dashboard2.LicenseKeyDialog;

import com.bd.android.connect.login.LoginSession;
import com.lantavia.security.AppConfig;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

public class PartnerCardFragment extends CardFragment implements View.OnClickListener {



    //region Interface

    private void bindCards(View parent) {
        // Read once up front, though only the trial branch uses it.
        int daysLeft = AppServices.getLicenseInfo().getDaysLeft();

        View smallView = parent.findViewById(R.id.small_card);
        View bigView = parent.findViewById(R.id.big_card);

        // Matches the same two ids as resolveLayoutId, so a new partner id must be added to both
        // switches.
        switch (cardId) {
            case "PARTNER_TRIAL":
                // The trial case touches only the small view. It hides the activate button and
                // shows the day count through a format argument, so 5 days left fills the title's
                // placeholder with 5.
                Button dismissButton = smallView.findViewById(R.id.btn_upsell_dismiss);
                dismissButton.setOnClickListener(this);

                View btnActivate = smallView.findViewById(R.id.btn_upsell_activate);
                btnActivate.setVisibility(View.GONE);

                TextView textDaysLeft = smallView.findViewById(R.id.title_text);
                textDaysLeft.setText(getString(R.string.card_subscription_title_A, daysLeft));

                break;

            case "PARTNER_EXPIRED":

                View upsellFrontCard = bigView.findViewById(R.id.upsell_fragment);
                upsellFrontCard.setVisibility(AppConfig.hasGCheckout ? View.VISIBLE : View.GONE);

                View btnActivateLicense = bigView.findViewById(R.id.card_promo_activate_btn);
                // All three conditions must hold. A logged-in user with an invalid license, for
                // example, gets no activate button.
                btnActivateLicense.setVisibility((AppConfig.hasActivationCode && AppServices.getLicenseInfo().isLicenseInvalid() && !LoginSession.isLoggedIn()) ? View.VISIBLE : View.GONE);
                btnActivateLicense.setOnClickListener(this);

                View pcmag = bigView.findViewById(R.id.pcmag);
                pcmag.setVisibility(View.GONE);

                View avtest = bigView.findViewById(R.id.avtest);
                avtest.setVisibility(View.GONE);

                // bigView was found by R.id.big_card, so taps on it reach the big_card case in
                // onClick.
                bigView.setOnClickListener(this);

                bigView.findViewById(R.id.promo_feature_antitheft_title).setVisibility(AppConfig.hasAntiTheft ? View.VISIBLE : View.GONE);
                bigView.findViewById(R.id.promo_feature_accountprivacy_title).setVisibility(AppConfig.hasAccountPrivacy ? View.VISIBLE : View.GONE);
                break;
        }

        // When consumeReset(true) returns true, the big view replaces the small one. The swap
        // needs both views, while the show event needs only the big view.
        if (consumeReset(true)) {
            if (smallView != null && bigView != null) {
                smallView.setVisibility(View.GONE);
                bigView.setVisibility(View.VISIBLE);
            }

            if (bigView != null) {
                AnalyticsTracker.getInstance().trackEvent("show", "hardcoded_bms", "dashboard_big_card", null, null);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();

        int layoutId = resolveLayoutId();

        View cardView = inflater.inflate(layoutId, container, false);
        bindCards(cardView);

        return cardView;
    }

    @Override
    protected void readArguments() {
        // Calls super only while cardId is still "CARD_NONE", so an id that is already set is kept
        // rather than read again.
        if (cardId.equals("CARD_NONE")) {
            super.readArguments();
        }
    }

    //endregion

    //region Listener

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_upsell_dismiss:
                onCardDismissed(true);
                break;

            case R.id.card_promo_activate_btn:
                LicenseKeyDialog l = LicenseKeyDialog.newInstance("dashboard_card");
                // The license dialog is not shown when getActivity() returns null.
                if (getActivity() != null) {
                    l.show(getActivity().getSupportFragmentManager(), "activate_license");
                }

                break;

            case R.id.big_card:
                ScreensRepository.getInstance().navigateToTag("CENTRAL_UPSELL_OVERLAY");
                break;
        }
    }

    //endregion

    //region Resources

    // -1 for card ids this fragment does not handle
    private int resolveLayoutId() {
        // The trial layout is used through its small_card view and the expired layout through its
        // big_card view, as bindCards expects.
        switch (cardId) {
            case "PARTNER_TRIAL":
                return R.layout.card_trial_1;
            case "PARTNER_EXPIRED":
                return R.layout.card_renew_expired_zombie;
        }

        return -1;
    }

    //endregion
}
