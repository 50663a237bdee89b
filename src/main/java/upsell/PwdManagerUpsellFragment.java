/*
 * Shows a full-screen overlay offering the password manager app, either as a trial to activate or
 * as a download from the Play Store. onCreate gets the view model, picks the "try" or "get"
 * wording from the settings manager and logs "shown"; onCreateView inflates the binding;
 * onActivityCreated binds each view-model LiveData to one view property and wires the close,
 * store-image and activate buttons. Pressing activate disables the button and either asks the view
 * model for a trial or, when offline, goes straight to the failure path. An Empty outcome from the
 * upsell events also leads to that path, which shows a toast, re-enables the button and logs
 * "error".
 */
package upsell;

import com.squareup.phrase.Phrase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.dashboard2.StatusBarFragment;
import app.ui.binding.PwdManagerUpsellBinding;
import app.attrs.AppServices;
import app.upsell.PlayStoreLauncher;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.AppConfig;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import java.util.Objects;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;


import fentarel.ConsumableEvent;

public final class PwdManagerUpsellFragment extends StatusBarFragment {
    private PwdManagerUpsellViewModel mViewModel;
    private PwdManagerUpsellBinding binding;

    /**
     * Either "try" or "get", set once in onCreate. It becomes the suffix of every analytics event
     * name built in trackEvent and of the tag passed to the store launcher, so it must be set
     * before either of those runs.
     */
    private String tryOrGet;

    public PwdManagerUpsellFragment() {
        final PwdManagerUpsellFragment fragment = this;
        // Both callbacks are built here so they can be final fields. They capture this fragment
        // but only reach the binding when invoked, which happens after the view exists.
        onTryClickListener = view -> onTryActivateClicked(fragment, view);
        stateObserver = event -> onStateChanged(fragment, event);
    }

    private final View.OnClickListener onTryClickListener;

    /**
     * The button is disabled first so repeated taps cannot start several activations. Only
     * onActivationFailed enables it again, so a trial request that does not fail leaves it
     * disabled.
     */
    private static final void onTryActivateClicked(final PwdManagerUpsellFragment fragment, final View view) {
        fragment.getBinding().activateTrialButton.setEnabled(false);
        if (BDUtils.isNetworkConnected(fragment.requireContext())) {
            fragment.mViewModel.tryToActivateTrial();
            AnalyticsTracker.getInstance().trackEvent("upsell_carousel", "upsell_carousel_overlay_pwd_manager_try_activate", "upsell_carousel_overlay");
        } else {
            fragment.onActivationFailed();
        }
    }

    private final void onActivationFailed() {
        showTrialError();
        getBinding().activateTrialButton.setEnabled(true);
        trackEvent("error");
    }

    private static final void onCloseClicked(final PwdManagerUpsellFragment fragment, final View view) {
        // Removing the listener before going back makes a second tap during the exit do nothing.
        fragment.getBinding().closeButton.setOnClickListener(null);
        final ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private static final void onOpenPasswordManagerClicked(final PwdManagerUpsellFragment fragment, final View view) {
        final Context context = fragment.requireContext();
        final String packageName = AppConfig.passwordManagerPackageName;
        final StringBuilder builder = new StringBuilder();
        builder.append("upsell_carousel_overlay_");
        // With tryOrGet set to "get", the tag passed to the store launcher is
        // "upsell_carousel_overlay_get".
        builder.append(fragment.tryOrGet);
        PlayStoreLauncher.openPlayStore(context, packageName, builder.toString());
    }

    private static final void scrollToBottom(final PwdManagerUpsellFragment fragment) {
        // The scroll view's own bottom edge is used as the target vertical offset.
        fragment.getBinding().scrollView.scrollTo(0, fragment.getBinding().scrollView.getBottom());
    }

    /**
     * Example: with no "source" argument and tryOrGet "try", trackEvent("shown") sends event
     * "upsell_carousel_overlay_pwd_manager_try" with source "upsell_carousel" and result "shown".
     * A "source" key that maps to null fails in requireNonNull instead of logging null.
     */
    private final void trackEvent(final String result) {
        final String source;
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("source")) {
            final Bundle sourceArguments = getArguments();
            Objects.requireNonNull(sourceArguments);
            source = sourceArguments.getString("source");
            Objects.requireNonNull(source);
        } else {
            source = "upsell_carousel";
        }
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        final StringBuilder builder = new StringBuilder();
        builder.append("upsell_carousel_overlay_pwd_manager_");
        builder.append(tryOrGet);
        String eventName = builder.toString();
        tracker.trackEvent(eventName, source, result);
    }

    private static final void onStateChanged(final PwdManagerUpsellFragment fragment, ConsumableEvent<? extends Outcome> event) {
        // Events that were already handled are ignored
        if (event.isConsumed()) {
            event = null;
        }
        // consume is called only on unconsumed events, so each event causes at most one failure
        // even when LiveData redelivers its last value to a new observer. Outcomes other than
        // Empty do nothing here.
        if (event != null && Objects.equals((Outcome) event.consume(), Outcome.Empty.INSTANCE)) {
            fragment.onActivationFailed();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel.updateUpsellState();
        // Every observer is tied to the view lifecycle, so it stops before onDestroyView clears
        // the binding that its handler reads through getBinding.
        mViewModel.getUpsellEvents().observe(getViewLifecycleOwner(), stateObserver);
        LiveData overlayTitle = mViewModel.getOverlayTitle();
        LifecycleOwner overlayTitleOwner = getViewLifecycleOwner();
        overlayTitle.observe(overlayTitleOwner, value -> invokeTitleChange(value));
        LiveData trialDescription = mViewModel.getTrialDescription();
        LifecycleOwner trialDescriptionOwner = getViewLifecycleOwner();
        trialDescription.observe(trialDescriptionOwner, value -> invokeSubtitleChange(value));
        LiveData pwdManagerVisibility = mViewModel.getPwdManagerVisibility();
        LifecycleOwner pwdManagerVisibilityOwner = getViewLifecycleOwner();
        pwdManagerVisibility.observe(pwdManagerVisibilityOwner, value -> invokeHeaderVisibility(value));
        LiveData activateButtonTitle = mViewModel.getActivateButtonTitle();
        LifecycleOwner activateButtonTitleOwner = getViewLifecycleOwner();
        activateButtonTitle.observe(activateButtonTitleOwner, value -> invokeButtonTextChange(value));
        LiveData activateVisibility = mViewModel.getActivateVisibility();
        LifecycleOwner activateVisibilityOwner = getViewLifecycleOwner();
        activateVisibility.observe(activateVisibilityOwner, value -> invokeSubtitleVisibility(value));
        LiveData trialVisibility = mViewModel.getTrialVisibility();
        LifecycleOwner trialVisibilityOwner = getViewLifecycleOwner();
        trialVisibility.observe(trialVisibilityOwner, value -> invokeFooterVisibility(value));
        LiveData subscribeVisibility = mViewModel.getSubscribeVisibility();
        LifecycleOwner subscribeVisibilityOwner = getViewLifecycleOwner();
        subscribeVisibility.observe(subscribeVisibilityOwner, value -> invokeContentVisibility(value));
        LiveData descriptionVisibility = mViewModel.getDescriptionVisibility();
        LifecycleOwner descriptionVisibilityOwner = getViewLifecycleOwner();
        descriptionVisibility.observe(descriptionVisibilityOwner, value -> invokeIconVisibility(value));
        getBinding().closeButton.setOnClickListener((view) -> {
            onCloseClicked(this, view);
            return;
        });
        getBinding().gplayImage.setOnClickListener((view) -> {
            onOpenPasswordManagerClicked(this, view);
            return;
        });
        // Posted so the scroll runs later, after this setup, rather than while the scroll view may
        // not yet be laid out.
        getBinding().scrollView.post(() -> scrollToBottom(this));
        getBinding().activateTrialButton.setOnClickListener(onTryClickListener);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers and click handlers set up in onActivityCreated use mViewModel, so this assignment has to
        // happen first.
        mViewModel = new ViewModelProvider(this).get(PwdManagerUpsellViewModel.class);
        final Boolean canBePwdManagerTrialApplied = AppServices.getSettingsManager().canBePwdManagerTrialApplied();
        // Unboxing this Boolean throws if the settings manager returns null.
        tryOrGet = canBePwdManagerTrialApplied ? "try" : "get";
        // This must follow the tryOrGet assignment, because the event name is built from it.
        trackEvent("shown");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PwdManagerUpsellBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // "dismissed" is logged every time onDestroy runs, paired with the single "shown" event logged
        // from onCreate.
        trackEvent("dismissed");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not keep the old view hierarchy; any later getBinding call
        // throws.
        binding = null;
    }

    @Override
    public String getScreenTitle() {
        return "PWD_MANAGER_UPSELL_OVERLAY";
    }

    /**
     * This fails fast with NullPointerException whenever the binding is absent: before
     * onCreateView has run, or after onDestroyView has cleared it.
     */
    private final PwdManagerUpsellBinding getBinding() {
        PwdManagerUpsellBinding currentBinding = binding;
        Objects.requireNonNull(currentBinding);
        return currentBinding;
    }

    private void invokeContentVisibility(Object value) {
        // The value is passed to setVisibility, so it must be a View visibility constant such as
        // View.VISIBLE or View.GONE; a null value fails when unboxed.
        Integer visibility = (Integer) value;
        getBinding().content.setVisibility(visibility);
    }

    private void invokeIconVisibility(Object value) {
        Integer visibility = (Integer) value;
        getBinding().gplayImage.setVisibility(visibility);
    }

    private void invokeTitleChange(Object value) {
        Integer resId = (Integer) value;
        Context context = requireContext();
        // The title resource contains a company name placeholder
        getBinding().titleText.setText(Phrase.from(context, resId.intValue())
                .put("company_name", getString(R.string.company_name)).format().toString());
    }

    private void invokeSubtitleChange(Object value) {
        Integer resId = (Integer) value;
        // resId must name an existing string resource, since getString throws otherwise.
        getBinding().descriptionText.setText(getString(resId.intValue()));
    }

    private void invokeHeaderVisibility(Object value) {
        Integer visibility = (Integer) value;
        // The pwdManagerVisibility value controls the activate trial button's visibility.
        getBinding().activateTrialButton.setVisibility(visibility);
    }

    private void invokeButtonTextChange(Object value) {
        Integer resId = (Integer) value;
        // A resource id of 0 clears the button text
        if (resId != null && resId.intValue() != 0) {
            getBinding().activateTrialButton.setText(getString(resId.intValue()));
        } else {
            getBinding().activateTrialButton.setText("");
        }
    }

    private void invokeSubtitleVisibility(Object value) {
        // The activateVisibility value controls the description text's visibility.
        Integer visibility = (Integer) value;
        getBinding().descriptionText.setVisibility(visibility);
    }

    private void invokeFooterVisibility(Object value) {
        Integer visibility = (Integer) value;
        getBinding().footer.setVisibility(visibility);
    }

    private final Observer<ConsumableEvent<Outcome>> stateObserver;

    private final void showTrialError() {
        // The same fixed message is shown whether the device was offline or the view model
        // reported an Empty outcome.
        SharedUtils.makeToast(requireContext(), getString(R.string.upsell_bd_app_free_trial_error), false, false);
    }

}
