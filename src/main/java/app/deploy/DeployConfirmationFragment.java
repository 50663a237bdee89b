/*
 * Drives a confirmation screen shown after a deploy. On every resume it checks
 * FeatureUtils.hasCentral and swaps which of its controls are visible: the promo banner, the "got
 * it" button and the open-app button. Each interaction is reported to AnalyticsTracker under the
 * "install_confirmation" category. The view binding exists only between onCreateView and
 * onDestroyView, and click listeners are attached in onActivityCreated, inside that window. Every
 * button handler closes the screen through the host activity's onBackPressed.
 */
package app.deploy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.lantavia.security.AppConfig;
import com.lantavia.security.BDApplication;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.MainActivity;

import app.ui.binding.DeployConfirmationBinding;

import app.dashboard2.StatusBarFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DeployConfirmationFragment extends StatusBarFragment {
    /**
     * Non-null only while the view exists; it is cleared in onDestroyView so the fragment does not
     * keep the destroyed view hierarchy alive.
     */
    private DeployConfirmationBinding binding;
    /**
     * Lives on the fragment, not the view, so the banner "shown" event fires once per fragment
     * instance even across repeated resumes and view recreation.
     */
    private boolean bannerShown;

    @Override
    public String getScreenTitle() {
        return "DEPLOY_CONFIRMATION";
    }

    /**
     * Yields the analytics label passed as the second tracking argument, or an empty string when
     * the fragment has no context because it is not attached.
     */
    private String getCentralStatus() {
        if (getContext() != null) {
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            return FeatureUtils.hasCentral(context) ? "no_central" : "has_central";
        }
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBinding().centralPromoBanner.setTag("install_confirmation");
        getBinding().deployCloseButton.setOnClickListener(view -> onDismissClicked(this, view));
        getBinding().deployGotItButton.setOnClickListener(view -> onInteractClicked(this, view));
        getBinding().deployOpenCentralButton.setOnClickListener(view -> onOpenAppClicked(this, view));
        getBinding().centralPromoBanner.setOnClickListener(view -> onOpenPlayStoreClicked(this, view));
        // Sent from onActivityCreated rather than onResume, so returning to the screen from
        // another app does not log "shown" again.
        trackEvent("shown");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DeployConfirmationBinding.inflate(inflater, container, false);
        LinearLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // The two branches are mirror images: when hasCentral is true the banner and "got it"
        // button show and the open button is removed, and otherwise the reverse.
        if (FeatureUtils.hasCentral(context)) {
            getBinding().centralPromoBanner.setVisibility(View.VISIBLE);
            getBinding().deployGotItButton.setVisibility(View.VISIBLE);
            getBinding().deployOpenCentralButton.setVisibility(View.GONE);
            if (!bannerShown) {
                bannerShown = true;
                AnalyticsTracker.getInstance().trackEvent("central_banner", getCentralStatus(), "shown");
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the banner's space in the layout, so the buttons below
            // it do not move.
            getBinding().centralPromoBanner.setVisibility(View.INVISIBLE);
            getBinding().deployGotItButton.setVisibility(View.GONE);
            getBinding().deployOpenCentralButton.setVisibility(View.VISIBLE);
        }
    }

    private void trackEvent(String event) {
        AnalyticsTracker.getInstance().trackEvent("install_confirmation", getCentralStatus(), event);
    }

    /**
     * Throws through checkNotNull if called before onCreateView or after onDestroyView, when the
     * field is null.
     */
    private final DeployConfirmationBinding getBinding() {
        DeployConfirmationBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    /**
     * Closes first and then records "dismissed"; the close-button and "got it" handlers differ
     * only in the event name.
     */
    private static final void onDismissClicked(DeployConfirmationFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        fragment.trackEvent("dismissed");
    }

    private static final void onInteractClicked(DeployConfirmationFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        fragment.trackEvent("interacted");
    }

    /**
     * Only a MainActivity host can open the store listing; any other host, or no host, skips
     * straight to closing the screen.
     */
    private static final void onOpenPlayStoreClicked(DeployConfirmationFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentActivity hostActivity = fragment.getActivity();
        Object candidate;
        if (hostActivity instanceof MainActivity) {
            candidate = hostActivity;
        } else {
            candidate = null;
        }

        MainActivity mainActivity = (MainActivity) candidate;
        if (mainActivity != null) {
            mainActivity.openPlayStoreCentral(v);
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private static final void onOpenAppClicked(DeployConfirmationFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; then nothing is started, but the event is still tracked and the
        // screen still closes.
        Intent launchIntent = v.getContext().getPackageManager().getLaunchIntentForPackage(AppConfig.centralAppPackageName);
        if (launchIntent != null) {
            try {
                v.getContext().startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                BDApplication.errorReporter.report(e);
            }
        }
        fragment.trackEvent("interacted");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
