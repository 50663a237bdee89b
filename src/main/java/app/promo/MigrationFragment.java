/*
 * Presents a migration offer with a looping animation and a yearly call-to-action, plus an
 * optional old price and a disclosure, all taken from PromoCardViewModel. Once the view exists, it
 * asks the view model whether a purchase is possible. Unless the answer is TRUE, it waits for one
 * layout pass and then sets the scroll view's bottom margin to the height of the CTA panel. Taps
 * on the yearly button go to onBuyClick. While the fragment is started, it listens on EventBus for
 * a subscription result, which dismisses the dialog found through the navigation helper.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.cards3.CardFragment;
import app.dialogs.NavigationKt;
import app.ui.binding.FragmentIpmReferralBinding;
import app.ui.binding.OfferCtasBinding;
import app.viewmodel2.ResultHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import dialog.ActivityDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Objects;

import androidx.lifecycle.Observer;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show a migration upsell to user
 */
public final class MigrationFragment extends CardFragment {

    private PromoCardViewModel viewModel;
    private FragmentIpmReferralBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to this fragment gives one PromoCardViewModel per fragment, and
        // it survives configuration changes.
        ViewModelProvider.Factory factory = PromoCardViewModel.ViewModelFactory.companion.newFactory();
        viewModel = new ViewModelProvider(this, factory).get(PromoCardViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentIpmReferralBinding.inflate(inflater, container, false);
        // requireBinding throws when binding is null, so any view access after onDestroyView fails
        // fast instead of touching a stale view.
        return requireBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so results posted while the fragment is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LottieAnimationView illustration = requireBinding().illustration;
        illustration.setAnimation("ipm_av_free_migration.json");
        illustration.playAnimation();
        // The repeat count is set after playback starts, and the animation then loops without end.
        illustration.setRepeatCount(LottieDrawable.INFINITE);

        requireBinding().extraDesc.setVisibility(View.VISIBLE);

        OfferCtasBinding ctas = requireBinding().ctas;

        // Only the yearly plan is offered on this screen.
        ctas.monthlyCta.setVisibility(View.GONE);

        // buildOldPrice is called here for visibility and again below for the text; a null result
        // hides the old price.
        ctas.offerOldPrice.setVisibility(viewModel.buildOldPrice(requireContext()) != null
                ? View.VISIBLE
                : View.GONE);

        ctas.offerDetails.setVisibility(View.VISIBLE);
        ctas.offerDetails.setText(viewModel.buildDisclosure(requireContext()));

        ctas.yearlyCta.setText(viewModel.getYearlyCta(requireContext()));
        ctas.offerOldPrice.setText(viewModel.buildOldPrice(requireContext()));

        ctas.yearlyCta.setOnClickListener(v -> onUpgradeClicked(v));
        requireBinding().closeButton.setVisibility(View.GONE);

        observeStatus();
    }

    private void observeStatus() {
        // StatusObserver treats a TRUE value as error or unavailable and then skips the margin
        // adjustment.
        LiveData<Boolean> isPurchaseAvailable = viewModel.checkFragmentType(this);
        // The view lifecycle owner ends the observation when the view is destroyed, not when the
        // fragment is.
        isPurchaseAvailable.observe(getViewLifecycleOwner(), new StatusObserver(isPurchaseAvailable));
    }

    private void onUpgradeClicked(@NonNull View v) {
        viewModel.onBuyClick(this);
    }

    private FragmentIpmReferralBinding requireBinding() {
        return Objects.requireNonNull(binding);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionResponse(ResultHolder r) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        final ActivityDialog activityDialog = NavigationKt.findNavController(fm);

        if (activityDialog != null) {
            activityDialog.dismiss();
        }
    }

    /**
     * Acts on the first value only, because both branches remove this observer, so later changes
     * of the status are ignored.
     */
    private class StatusObserver implements Observer<Boolean> {

        private final LiveData<Boolean> liveData;

        public StatusObserver(LiveData<Boolean> isPurchaseAvailable) {
            liveData = isPurchaseAvailable;
        }

        @Override
        public void onChanged(Boolean isErrorOrUnavailable) {
            if (Boolean.TRUE.equals(isErrorOrUnavailable)) {
                liveData.removeObserver(this);
            } else {
                View scroll = requireBinding().scrollView;

                ViewTreeObserver observer = scroll.getViewTreeObserver();

                // Adding a listener to a ViewTreeObserver that is no longer alive throws, so in
                // that case the margin is left unchanged.
                observer
                        = observer.isAlive() ? observer : null;

                if (observer != null) {
                    observer.addOnGlobalLayoutListener(new MarginAdjustListener());
                }

                liveData.removeObserver(this);
            }
        }

        // Keeps the scrolling content clear of the CTA panel at the bottom
        private class MarginAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once; otherwise each layout pass would
                // set new layout params, which would request yet another layout.
                requireBinding().scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams scrollParams = requireBinding().scrollView.getLayoutParams();

                ConstraintLayout.LayoutParams scrollCerts
                        = (scrollParams instanceof ConstraintLayout.LayoutParams
                        ? (ConstraintLayout.LayoutParams) scrollParams : null);

                // Only params from a ConstraintLayout parent are adjusted; any other parent leaves
                // the margins untouched.
                if (scrollCerts != null) {
                    // The other margins are kept and the bottom margin becomes the panel's
                    // measured height, e.g. a 180 px panel gives a 180 px bottom margin.
                    scrollCerts.setMargins(scrollCerts.leftMargin, scrollCerts.topMargin, scrollCerts.rightMargin,
                            requireBinding().ctas.getRoot().getHeight());
                    requireBinding().scrollView.setLayoutParams(scrollCerts);
                }
            }
        }
    }

}
