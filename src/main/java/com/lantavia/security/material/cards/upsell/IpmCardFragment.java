package com.lantavia.security.material.cards.upsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import app.cards3.CardFragment;
import app.promo.PromoCardViewModel;
import app.ui.binding.IpmFragmentBinding;

import com.airbnb.lottie.LottieDrawable;

/**
 * The in-product message of the last trial and renewal days (CARD_SUBS_PROMO_TRIAL_7..9,
 * RENEW_10..12 and the expired ones): the offer in force with its animation, texts and prices,
 * its yearly and monthly purchase buttons; closing it dismisses the card.
 */
public class IpmCardFragment extends CardFragment {
    private PromoCardViewModel viewModel;
    private IpmFragmentBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, PromoCardViewModel.ViewModelFactory.companion.newFactory())
                .get(PromoCardViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = IpmFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.illustration.setAnimation(viewModel.getAnimationFile());
        binding.illustration.setRepeatCount(LottieDrawable.INFINITE);
        binding.illustration.playAnimation();
        if (viewModel.getIconRes() != null) {
            binding.dynamicIcon.setImageResource(viewModel.getIconRes());
        }
        binding.header.setText(viewModel.getHeaderRes());
        binding.content.setText(viewModel.getContentRes());
        binding.extra1.setVisibility(viewModel.getExtraVisibility());
        binding.extra181.setText(viewModel.getExtraStrings().getFirst());
        binding.extra182.setText(viewModel.getExtraStrings().getSecond());
        binding.extra183.setText(viewModel.getExtraStrings().getThird());
        binding.ctas.yearlyCta.setVisibility(viewModel.getYearlyVisibility());
        binding.ctas.monthlyCta.setVisibility(viewModel.getMonthlyVisibility());
        binding.ctas.yearlyCta.setOnClickListener(v -> viewModel.onBuyClick(this));
        binding.ctas.monthlyCta.setOnClickListener(v -> viewModel.onMonthlyBuyClick(this));
        binding.closeButton.setOnClickListener(v -> {
            viewModel.trackClosed(this);
            onCardDismissed(true);
        });
        // Prices come from the store once it answers; the texts are set again then.
        viewModel.getRefreshSignalData().observe(getViewLifecycleOwner(), signal -> showPrices());
        showPrices();
        viewModel.trackShown(this);
    }

    private void showPrices() {
        binding.ctas.yearlyCta.setText(viewModel.getYearlyCta(requireContext()));
        binding.ctas.monthlyCta.setText(viewModel.getMonthlyCta(requireContext()));
        CharSequence oldPrice = viewModel.buildOldPrice(requireContext());
        binding.ctas.offerOldPrice.setVisibility(oldPrice != null ? View.VISIBLE : View.GONE);
        binding.ctas.offerOldPrice.setText(oldPrice);
        CharSequence disclosure = viewModel.buildDisclosure(requireContext());
        binding.ctas.offerDetails.setVisibility(disclosure != null ? View.VISIBLE : View.GONE);
        binding.ctas.offerDetails.setText(disclosure);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
