/*
 * Shows the usage-statistics dashboard card. onCreateView gets the view model through the
 * process-wide factory and inflates the layout. The Android lifecycle runs it before
 * onViewCreated, which data-binds the layout to that view model, starts a looping animation and
 * observes the dismissed-state event. When that event carries TRUE, the card list is refreshed and
 * a toast confirms the dismissal.
 */
package app.usagestats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.DashboardTrack;
import com.chilisecurity.security.R;

import app.attrs.AppServices;
import app.cards3.CardFragment;
import app.ui.binding.CardUsageStatsBinding;
import kotlin.jvm.internal.Intrinsics;
import settings.InteractionCounter;

public final class UsageStatsFragment extends CardFragment implements DashboardTrack {
    private UsageStatsViewModel viewModel;

    /**
     * Only TRUE reacts; the initial FALSE set by the view model, and null, are ignored.
     */
    private static final void onDismissStateChanged(View view, Boolean bool) {
        Intrinsics.checkNotNullParameter(view, "$view");
        if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
            AppServices.getCardManager().refreshCardList();
            SharedUtils.makeToast(view.getContext(), view.getContext().getString(R.string.usage_statistics_card_dismiss_toast), false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // getOrCreate returns the existing shared factory if there is one, so the repository and
        // tracker passed here only take effect on the first call.
        UsageStatsViewModel.UsageStatsViewModelFactory.Holder factoryHolder = UsageStatsViewModel.UsageStatsViewModelFactory.holder;
        InteractionCounter repository = AppServices.getUsageStatisticsRepository();
        Intrinsics.checkNotNullExpressionValue(repository, "getUsageStatisticsRepository()");
        AnalyticsTracker ecManager = AppServices.getECManager();
        Intrinsics.checkNotNullExpressionValue(ecManager, "getECManager()");
        // The provider scoped to this fragment returns the same view model across configuration
        // changes; the factory is only consulted when none exists yet.
        this.viewModel = new ViewModelProvider(this, factoryHolder.getOrCreate(repository, ecManager)).get(UsageStatsViewModel.class);
        return inflater.inflate(R.layout.card_usage_stats, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        CardUsageStatsBinding binding = CardUsageStatsBinding.bind(view);
        // Without a lifecycle owner, LiveData expressions in the binding would not update.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        UsageStatsViewModel viewModel = this.viewModel;
        // throwUninitializedPropertyAccessException always throws, so the null assignment never
        // takes effect; this guards use before onCreateView has set the view model.
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel = null;
        }
        binding.setViewModel(viewModel);
        LottieAnimationView stats_card_image = (LottieAnimationView) binding.getRoot().findViewById(R.id.stats_card_image);
        stats_card_image.setAnimation("ill_scanned.json");
        stats_card_image.playAnimation();
        // A repeat count of -1 makes the animation loop indefinitely.
        stats_card_image.setRepeatCount(-1);
        UsageStatsViewModel viewModel2 = this.viewModel;
        if (viewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel2 = null;
        }
        // Observed with the view lifecycle so the observer is dropped when the view is destroyed;
        // the captured view supplies the context for the toast.
        viewModel2.getDismissedState().observe(getViewLifecycleOwner(), bool -> onDismissStateChanged(view, bool));
    }

    @Override
    public String getName() {
        // Name reported through DashboardTrack; the view model's analytics events use the same
        // "usage_stats" category.
        return "usage_stats";
    }
}
