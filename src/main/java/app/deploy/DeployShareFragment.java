/*
 * Runs the screen for sharing the install link. onCreate obtains a DeployViewModel scoped to this
 * fragment, picks the follow-up screen from the "source" argument, refreshes the link and logs
 * "shown". Tapping share opens a share sheet with the ViewModel's link and marks the action as
 * taken. The ViewModel's follow-up (performAction) then runs when EventBus delivers a
 * SelectedPackage, and on later resumes while the flag stays set. A "DASHBOARD" navigation event
 * from the ViewModel closes the screen by back press. EventBus registration spans onStart to
 * onStop, so events arrive only while the fragment is started.
 */
package app.deploy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.dashboard2.StatusBarFragment;

import app.share.SelectedPackage;
import app.share.ShareHelper;

import app.ui.binding.DeployShareBinding;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.ec.AnalyticsTracker;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fentarel.ConsumableEvent;

public final class DeployShareFragment extends StatusBarFragment {
    private DeployShareBinding binding;
    /**
     * Read through getViewModel, which throws until onCreate has assigned it.
     */
    public DeployViewModel viewModel;

    @Override
    public String getScreenTitle() {
         return "DEPLOY_SHARE_SCREEN";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBinding().deployCloseButton.setOnClickListener(view -> onDismissClicked(this, view));
        getBinding().deployShareButton.setOnClickListener(view -> onShareClicked(this, view));
        // Bound to the view lifecycle owner, so the observer is dropped with the view and added
        // once again when the view is recreated, never stacking duplicates.
        getViewModel().getNavigationEvent().observe(getViewLifecycleOwner(), dashboardObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewModel(new ViewModelProvider(this).get(DeployViewModel.class));
        Bundle arguments = getArguments();
        if (arguments != null) {
            String source = arguments.getString("source");
            // Only "trial_started" switches the follow-up to a dashboard return; any other source,
            // or none, keeps the ViewModel's default "DEPLOY_CONFIRMATION".
            if (source != null && Intrinsics.areEqual((Object) source, (Object) "trial_started")) {
                getViewModel().setScreen("DASHBOARD");
            }
        }
        // Each fragment creation clears the taken flag and asks the repository for a fresh link
        // before the screen is shown.
        getViewModel().resetState();
        trackEvent("shown");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        binding = DeployShareBinding.inflate(inflater, container, false);
        getBinding().setViewModel(this.getViewModel());
        getBinding().setLifecycleOwner(this.getViewLifecycleOwner());
        View root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public void onResume() {
        super.onResume();
        // isRemoving keeps the follow-up from running while the fragment is being popped off the
        // stack.
        if (getViewModel().isActionTaken() && !this.isRemoving()) {
            getViewModel().performAction();
            BDUtils.logInfo("DeployShareFragment", "probably, because we reached here, the Copy was hit.");
        }

    }

    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public final void onShareOptionSelected(SelectedPackage event) {
        Intrinsics.checkNotNullParameter(event, "event");
        BDUtils.logInfo("DeployShareFragment", "onShareOptionSelected=" + event.getPackageName());
        getViewModel().performAction();
    }

    /**
     * Uses the "source" argument when the key exists and otherwise "dashboard"; for example,
     * opened from DeployWhyFragment with source "why", this sends install_screen / why / shown.
     */
    private void trackEvent(String event) {
        String source = "dashboard";
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("source")) {
            Bundle sourceArguments = getArguments();
            Intrinsics.checkNotNull(sourceArguments);
            source = sourceArguments.getString("source");
            // Throws if the key is present but mapped to null.
            Intrinsics.checkNotNull(source);
        }

        AnalyticsTracker.getInstance().trackEvent("install_screen", source, event);
    }

    private final DeployShareBinding getBinding() {
        DeployShareBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private static final void onDismissClicked(DeployShareFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Detaching its own listener stops a second tap, made before the screen closes, from
        // sending another back press and another "dismissed" event.
        fragment.getBinding().deployCloseButton.setOnClickListener(null);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        fragment.trackEvent("dismissed");
    }

    private static final void onShareClicked(DeployShareFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The flag makes repeat taps do nothing until resetState clears it in a later onCreate.
        if (!fragment.getViewModel().isActionTaken()) {
            fragment.getViewModel().setActionTaken(true);
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                String link = fragment.getViewModel().getDeployLink().getValue();
                // A link that has not loaded is shared as an empty string rather than null.
                if (link == null) {
                    link = "";
                }
                Intrinsics.checkNotNullExpressionValue(link, "mViewModel.deployLinkValue.value ?: \"\"");
                ShareHelper.INSTANCE.shareUrl(activity, link);
                fragment.trackEvent("interacted");
            }
        }
    }

    /**
     * Kept in a field so the one observer instance is what gets registered against the view
     * lifecycle.
     */
    private final Observer<ConsumableEvent<String>> dashboardObserver = it -> onNavigationEvent(this, it);

    private static final void onNavigationEvent(DeployShareFragment fragment, ConsumableEvent it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Content is read only if the event is not yet consumed, so when LiveData replays its last
        // value to a recreated view, the stale "DASHBOARD" does not trigger a second back press.
        ConsumableEvent event = it.isConsumed() ^ true ? it : null;
        Object content;
        if (event != null) {
            content = (String) event.consume();
        } else {
            content = null;
        }

        if (Intrinsics.areEqual(content, "DASHBOARD")) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }

    }

    /**
     * Throws UninitializedPropertyAccessException when read before onCreate assigns the ViewModel.
     */
    public final DeployViewModel getViewModel() {
        DeployViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            return viewModel;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            return null;
        }
    }

    public final void setViewModel(DeployViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }
}
