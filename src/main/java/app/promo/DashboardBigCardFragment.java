/*
 * Shows a larger dashboard upsell card whose view-offer button opens the upsell dialog with the
 * big-card origin; it keeps no binding or state between calls.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import app.cards3.CardFragment;
import app.ui.binding.UpsellOfferBinding;

import com.lantavia.security.material.cards.upsell.BmsUpsellDialog;

public final class DashboardBigCardFragment extends CardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UpsellOfferBinding binding = UpsellOfferBinding.inflate(inflater, container, false);
        // Only the button reacts to taps; the rest of the card does nothing when tapped.
        binding.viewOfferButton.setOnClickListener(v -> onCardClicked(v));

        CardView root = binding.getRoot();
        return root;
    }

    private static final void onCardClicked(View view) {
        BmsUpsellDialog.showUpsell(view, "dashboard_big_card");
    }
}
