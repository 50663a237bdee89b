/*
 * Shows the activity log as a list. onCreateView inflates the binding. onActivityCreated builds
 * EventsViewModel from the app's activity log repository and a StringProvider, observes its events
 * on the view lifecycle and then attaches the adapter. onResume and swipe-to-refresh ask the view
 * model to reload. Each emitted list is handed to the adapter and decides whether the list or the
 * empty-state group is visible. The binding exists only between onCreateView and onDestroyView.
 */
package app.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.attrs.AppServices;
import app.dashboard2.ToolbarFragment;
import app.ui.binding.ActivityLogBinding;

import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;

import java.util.LinkedList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventLogFragment extends ToolbarFragment {
    /**
     * Companion must be assigned before TAG, because TAG's initializer calls Companion.getName().
     * Static fields initialize in textual order, so swapping the two would throw a
     * NullPointerException.
     */
    public static final Companion Companion = new Companion();
    /** The screen's tag in ScreensRepository. */
    public static final String TAG = Companion.getName();
    private ActivityLogBinding binding;
    private EventsViewModel viewModel;

    private EventsAdapter adapter;

    public EventLogFragment() {
    }

    /**
     * This runs after the events observer is registered, so the observer checks the adapter for
     * null.
     */
    private final void setupRecyclerView() {
        adapter = new EventsAdapter();
        binding.eventViewerContainer.setAdapter(adapter);
        binding.eventViewerContainer.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public String getScreenTitle() {
        return Companion.getName();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        binding.toolbar.setNavigationOnClickListener(EventLogFragment::onNavigationClick);

        ActivityLogRepository repository = AppServices.getsActivityLogRepository();
        FragmentActivity activity = getActivity();
        StringProvider provider = new StringProvider(activity);
        EventsViewModel.ViewModelFactory factory = new EventsViewModel.ViewModelFactory(repository, provider);
        // The view model is scoped to this fragment rather than to the activity.
        viewModel = new ViewModelProvider(this, factory).get(EventsViewModel.class);
        LiveData<LinkedList<BdEvent>> events = viewModel.getEvents();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        // Clears the adapter with null, submits the emitted list, then updates the empty state.
        // The list must be non-null, because updateEmptyState calls isEmpty on it.
        Function1<LinkedList<BdEvent>, Unit> observer = list -> {
            if (adapter != null) {
                adapter.submitList(null);
            }

            if (adapter != null) {
                adapter.submitList(list);
            }

            updateEmptyState(list);
            return Unit.INSTANCE;
        };
        // Using the view lifecycle owner stops delivery once the view is destroyed, which is when
        // binding becomes null.
        events.observe(lifecycleOwner, observer::invoke);
        setupRecyclerView();

        // A pull calls loadEvents and turns the spinner off straight away.
        binding.activityLogSwipeRefresh.setOnRefreshListener(() -> refreshReport(this));
        AnalyticsTracker.getInstance().trackEvent("reports", "activity_log_tab", "feature_screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ActivityLogBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the binding does not outlive the view; reaching binding after this point
        // throws.
        binding = null;
    }

    private static final void onNavigationClick(View view) {
        ScreensRepository.Companion.getInstance().navigateBack();
    }

    private final void updateEmptyState(LinkedList<BdEvent> events) {
        if (events.isEmpty()) {
            binding.eventViewerContainer.setVisibility(View.GONE);
            binding.activityLogEmptyGroup.setVisibility(View.VISIBLE);
        } else {
            binding.eventViewerContainer.setVisibility(View.VISIBLE);
            binding.activityLogEmptyGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, then resubmits the currently held value if there is one. The
        // empty state is left unchanged here.
        viewModel.loadEvents();
        LinkedList<BdEvent> list = viewModel.getEvents().getValue();
        if (list != null) {
            if (adapter != null) {
                adapter.submitList(list);
            }
        }
    }

    public static final String getName() {
        return Companion.getName();
    }

    private static final void refreshReport(EventLogFragment fragment) {
        fragment.viewModel.loadEvents();
        fragment.binding.activityLogSwipeRefresh.setRefreshing(false);
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getName() {
            String simpleName = EventLogFragment.class.getSimpleName();
            return simpleName;
        }
    }
}
