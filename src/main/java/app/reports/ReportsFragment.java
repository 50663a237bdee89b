/*
 * Runs the reports screen: a RecyclerView of report items from a ReportsViewModel, swapped with an
 * empty-state group or a progress bar as the view model's loading state and report index change.
 * onCreateView inflates the binding, and onActivityCreated then wires the toolbar menu, adapter
 * callbacks that navigate through ScreensRepository and log analytics, three LiveData observers
 * and a scroll listener. The scroll listener sets the toolbar subtitle from the first visible
 * item. While startTime holds a timestamp set by onResume, it also logs how long the user took to
 * reach the end of a report. onPause stops that timer and onDestroyView drops the binding.
 */
package app.reports;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.AppServices;
import app.dashboard2.ToolbarFragment;
import app.share.CardPromoManager;
import app.share.ShareHelper;
import com.squareup.phrase.Phrase;
import app.ui.binding.ReportsFragmentBinding;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.ReportsRepository;
import com.chilisecurity.security.R;

import java.util.Objects;

public final class ReportsFragment extends ToolbarFragment  {
    private ReportsAdapter adapter;
    private ReportsViewModel viewModel;
    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through getBinding or
     * sits in code reached within that window.
     */
    private ReportsFragmentBinding binding;
    // -1 until the first resume; 0 once the report end was tracked or the screen was left
    private long startTime = -1;

    @NonNull
    @Override
    public String getScreenTitle() {
        return "REPORTS";
    }

    /**
     * A non-negative report index means there is no report to show. Index 0 picks the fixed
     * "today" subtitle. Any other index is formatted into reports_empty_subtitle, and Phrase then
     * fills its app_name_long key; for example, index 3 gives the subtitle string built with 3. A
     * negative index shows the list instead.
     */
    private void updateEmptyState() {
        int index = viewModel.getReportIndex();
        if (index >= 0) {
            binding.reportEmptyGroup.setVisibility(View.VISIBLE);
            binding.reportRecyclerview.setVisibility(View.GONE);
            binding.reportEmptySubtitle.setText(index == 0 ?
                    getString(R.string.reports_empty_subtitle_today) :
                    Phrase.from(getString(R.string.reports_empty_subtitle, index)).put("app_name_long", getString(R.string.app_name_long)).format());
        } else {
            binding.reportEmptyGroup.setVisibility(View.GONE);
            binding.reportRecyclerview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.toolbar.inflateMenu(R.menu.reports_menu);
        binding.toolbar.getMenu()
            .findItem(R.id.activitylog)
            .setOnMenuItemClickListener(menuItem -> {
                // The activity-log menu item opens the event log screen by pushing its tag with an
                // empty argument bundle.
                ScreensRepository.Companion.getInstance().pushTag(EventLogFragment.TAG, new Bundle());
                return true;
            });

        ReportsRepository repository = AppServices.getReportsRepository();
        repository.setAlreadySeen();
        StatsViewModelFactory viewModelFactory = new StatsViewModelFactory(repository);
        // The provider is scoped to this fragment, so an existing ReportsViewModel is reused and
        // the factory only builds one when none is stored yet.
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(ReportsViewModel.class);

        ReportsAdapter.Callbacks callbacks =  new ReportsAdapter.Callbacks() {

            @Override
            public void onViewPreviousReportClicked() {
                // Results of this load reach the adapter through the getReportItems observer
                // below, not through a return value.
                viewModel.loadItems();
                AnalyticsTracker.getInstance().trackEvent("reports", "view_previous_report", "interacted");
            }

            @Override
            public void onAppLockClicked(boolean lastWeek) {
                // The card is dismissed in the view model before navigating to the app lock screen
                // with "reports" as the source.
                viewModel.dismissApplockCard();

                Bundle bundle = new Bundle();
                bundle.putString("source", "reports");
                ScreensRepository.Companion.getInstance().pushTag("APPLOCK", bundle);
                AnalyticsTracker.getInstance().trackEvent("reports", "app_lock", getPeriodName(lastWeek));
            }

            @Override
            public void onShareCardClicked(boolean interacted) {
                // True means the user chose to share, which needs an attached activity. False
                // means the card was closed: it is dismissed and a reminder is shown, and
                // requireNonNull throws if the fragment is detached at that moment.
                if (interacted) {
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ShareHelper.share(activity, 2);
                    }
                } else {
                    CardPromoManager.INSTANCE.dismissShareCard();
                    ShareHelper.showShareReminder(Objects.requireNonNull(getActivity()));
                }

                String shareAction = interacted ? "interacted" : "closed";
                AnalyticsTracker.getInstance().trackEvent("share", "reports", shareAction);
            }

            @Override
            public void onFentaRelClicked(boolean lastWeek) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "reports");
                ScreensRepository.Companion.getInstance().pushTag("WEB_PROTECTION", bundle);
                AnalyticsTracker.getInstance().trackEvent("reports", "web_protection_graph", getPeriodName(lastWeek));
            }

            @Override
            public void onAccountPrivacyClicked(boolean lastWeek) {
                viewModel.dismissAccountPrivacyCard();

                Bundle bundle = new Bundle();
                bundle.putString("source", "reports");
                ScreensRepository.Companion.getInstance().pushTag("ACCOUNT_PRIVACY", bundle);
                AnalyticsTracker.getInstance().trackEvent("reports", "account_privacy", getPeriodName(lastWeek));
            }

            // Maps the flag to the analytics label: true gives "last_week", false gives
            // "previous_week".
            private String getPeriodName(boolean lastWeek) {
                return (lastWeek) ? "last_week" : "previous_week";
            }
        };

        adapter = new ReportsAdapter(callbacks);
        binding.reportRecyclerview.setAdapter(adapter);

        viewModel.getReportItems().observe(
                getViewLifecycleOwner(),
                reports -> {
                    // This local adapter shadows the field and reads whatever is currently set on
                    // the view. The instanceof check skips the update if that adapter is null or
                    // of another type.
                    RecyclerView.Adapter adapter =
                            getBinding().reportRecyclerview.getAdapter();
                    if (adapter instanceof ReportsAdapter) {
                        ((ReportsAdapter) adapter).updateReports(reports);
                    }
                }
        );

        viewModel.getSummaryText().observe(
                getViewLifecycleOwner(),
                charSequence
                        -> getBinding().toolbar.setSubtitle(charSequence)
        );

        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loading -> {
            // Boolean.TRUE.equals treats a null value as not loading, so progress is hidden and
            // updateEmptyState decides between the list and the empty group.
            if (Boolean.TRUE.equals(loading)) {
                getBinding().reportEmptyGroup.setVisibility(View.GONE);
                getBinding().reportRecyclerview.setVisibility(View.GONE);
                getBinding().progress.setVisibility(View.VISIBLE);
            } else {
                getBinding().progress.setVisibility(View.GONE);
                updateEmptyState();
            }
        });

        final Context context = getContext();
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // If the separator drawable cannot be loaded, the decoration keeps its default divider.
        final Drawable drawable = ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.reports_separator);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        getBinding().reportRecyclerview.addItemDecoration(itemDecoration);

        getBinding().reportRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // These flags belong to the listener instance, so each report-end duration is logged
            // at most once while the listener stays attached.
            private boolean previousWeekReported;
            private boolean lastWeekReported;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final View firstVisibleView = getBinding().reportRecyclerview.getChildAt(0);
                int firstVisiblePosition =
                        getBinding().reportRecyclerview.getChildAdapterPosition(firstVisibleView);
                // The subtitle follows the item at the top of the visible area on every scroll
                // event.
                viewModel.showSummary(getContext(), adapter.getItem(firstVisiblePosition));

                // Timing runs only while startTime is a real timestamp. It stays -1 before the
                // first onResume call and 0 after timing stopped or onPause ran.
                if (startTime > 0) {
                    View lastChild = getBinding().reportRecyclerview.getChildAt(
                            getBinding().reportRecyclerview.getChildCount() - 1);
                    BDUtils.logDebug("ReportsFragment", "end of scroll.");
                    int reportEndIndex = getBinding().reportRecyclerview.getChildAdapterPosition(lastChild);
                    // Durations are logged only once the last adapter item is on screen.
                    if (reportEndIndex == adapter.getItemCount() - 1) {
                        // With more reports still loadable, reaching the end logs last_week but
                        // leaves startTime running, so the previous week can be timed after it
                        // loads. Otherwise exactly one of the two branches below logs and stops
                        // the timer by setting startTime to 0.
                        if (adapter.hasMoreReports()) {
                            if (!lastWeekReported) {
                                // Elapsed time is truncated to whole seconds; for example, a start
                                // of 10000 ms and a current time of 55500 ms logs 45.
                                AnalyticsTracker.getInstance().trackDuration(
                                        "reports", "report_end", "last_week", (SystemClock.elapsedRealtime() - startTime) / 1000);
                                lastWeekReported = true;
                            }
                        } else if (viewModel.hasPreviousWeekReport() && !previousWeekReported) {
                            AnalyticsTracker.getInstance().trackDuration(
                                    "reports", "report_end", "previous_week", (SystemClock.elapsedRealtime() - startTime) / 1000);
                            previousWeekReported = true;
                            startTime = 0;
                        } else if (!viewModel.hasPreviousWeekReport() && !lastWeekReported) {
                            AnalyticsTracker.getInstance().trackDuration(
                                    "reports", "report_end", "last_week", (SystemClock.elapsedRealtime() - startTime) / 1000);
                            lastWeekReported = true;
                            startTime = 0;
                        }
                    }
                }
            }
        });

        // Removing "source" from the arguments means a later run of this method reports "menu"
        // again instead of repeating the caller's source.
        String source = "menu";
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("source")) {
            source = bundle.getString("source");
            bundle.remove("source");
        }
        // The event label is "view_empty" whenever isReportEmpty holds, otherwise "view".
        AnalyticsTracker.getInstance().trackEvent("reports", isReportEmpty() ? "view_empty" : "view", source);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting 0 rather than -1 keeps onResume from restarting the timer, so no report-end duration
        // is logged after this point.
        startTime = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ReportsFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed views; any getBinding call after this point
        // throws.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first call arms the timer. Later calls keep the original start, or the 0 left
        // by onPause.
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
        updateEmptyState();
        // Rebinds the adapter position equal to the report count, the item just past the reports;
        // for example, with 2 reports position 2 is refreshed. Nothing is refreshed when there are
        // no reports.
        int reportCount = adapter.getReportCount();
        if (reportCount > 0) {
            adapter.notifyItemChanged(reportCount);
        }
    }

    /**
     * Uses the same non-negative index test as updateEmptyState, so the "view_empty" event matches
     * the empty group being shown.
     */
    private boolean isReportEmpty() {
        return viewModel.getReportIndex() >= 0;
    }

    private ReportsFragmentBinding getBinding() {
        // Fails fast with NullPointerException if used after onDestroyView cleared the binding.
        return Objects.requireNonNull(binding);
    }
}
