/*
 * Shows a dashboard upsell banner whose text, left icon and background come from a PromoViewModel
 * built by that class's own factory. Tapping anywhere on the banner opens the upsell dialog with
 * the dashboard banner origin. The view model is fetched in onCreate, so it exists before
 * onCreateView reads it, and the binding is dropped when the view is destroyed.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.cards3.CardFragment;
import app.ui.binding.UpsellBannerBinding;

import com.lantavia.security.material.cards.upsell.BmsUpsellDialog;
import com.chilisecurity.security.R;

public class DashboardBannerFragment extends CardFragment {

    private PromoViewModel viewModel;
    private UpsellBannerBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, cardId keeps the value it already had; a bundle that lacks the
            // key yields CARD_NONE.
            cardId = args.getString("card_id", "CARD_NONE");
        }

        ViewModelProvider.Factory factory = PromoViewModel.PromoViewModelFactory.getFactory();
        viewModel = new ViewModelProvider(this, factory).get(PromoViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        binding = UpsellBannerBinding.inflate(inflater, container, false);
        binding.specialOffer.setText(viewModel.getBannerText(binding.getRoot().getContext()));
        // Only the left icon comes from the offer and the right chevron is fixed; 0 means no
        // drawable on top and bottom.
        binding.specialOffer.setCompoundDrawablesWithIntrinsicBounds(viewModel.getIconRes(),
                0, R.drawable.ic_chevron_right_white, 0);
        binding.getRoot().setBackgroundResource(viewModel.getBackgroundRes());
        binding.getRoot().setOnClickListener(v -> onBannerClicked(v));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) {
            // Clearing the binding releases the old view hierarchy while the fragment instance
            // stays alive.
            binding = null;
        }
    }

    private static void onBannerClicked(View view) {
        BmsUpsellDialog.showUpsell(view, "dashboard_banner");
    }

}
