/*
 * Shows an overlay that promotes the central app and sends the user to its Play Store page. The
 * binding exists from onCreateView to onDestroyView, and getBinding throws outside that span, so
 * view setup happens in onActivityCreated. Events carry the "source" argument, or
 * "upsell_carousel" when it is absent. Close triggers the activity's back press, and the Play
 * button opens the store for AppConfig.centralAppPackageName.
 */
package ui.upsell;

import com.squareup.phrase.Phrase;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import app.dashboard2.StatusBarFragment;
import app.ui.binding.CentralUpsellOverlayBinding;
import app.upsell.PlayStoreLauncher;

import com.lantavia.security.AppConfig;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import java.util.Objects;


/**
 * upsell_carousel_overlay_central
 */
public final class CentralUpsellOverlayFragment extends StatusBarFragment {

    /**
     * Nulled in onDestroyView so the fragment does not keep the destroyed view hierarchy.
     */
    private CentralUpsellOverlayBinding binding;

    private static final void onCloseClicked(final CentralUpsellOverlayFragment fragment, final View view) {
        // The listener is removed first, so a second tap during exit cannot press back twice.
        fragment.getBinding().closeBtn.setOnClickListener(null);
        ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private static final void scrollToBottom(final CentralUpsellOverlayFragment fragment) {
        // Scrolls to the scroll view's bottom edge. It is posted from onActivityCreated so that
        // layout has measured it first.
        fragment.getBinding().scrollOverlay.scrollTo(0, fragment.getBinding().scrollOverlay.getBottom());
    }

    private final void trackEvent(final String action) {
        String source;
        final BaseBundle bundle = this.getArguments();
        // If the key is present but maps to null, requireNonNull below throws instead of falling
        // back to the default.
        if (bundle != null && bundle.containsKey("source")) {
            final BaseBundle arguments = this.getArguments();
            Objects.requireNonNull(arguments);
            final String s = arguments.getString("source");
            Objects.requireNonNull(s);
            source = s;
        }
        else {
            source = "upsell_carousel";
        }
        AnalyticsTracker.getInstance().trackEvent("upsell_carousel_overlay_central", source, action);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title and the first step both fill their "company_name" placeholder with the
        // company_name string.
        this.getBinding().title.setText(Phrase.from(this.requireContext(), R.string.upsell_bd_app_central_overlay_title).put("company_name", this.getString(R.string.company_name)).format().toString());
        this.getBinding().stepOne.setText(Phrase.from(this.requireContext(), R.string.upsell_bd_app_central_overlay_desc_1).put("company_name", this.getString(R.string.company_name)).format().toString());
        this.getBinding().closeBtn.setOnClickListener(view -> onCloseClicked(this, view));
        this.getBinding().gplay.setOnClickListener(view -> onOpenCentralClicked(this, view));
        this.getBinding().scrollOverlay.post(() -> scrollToBottom(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "shown" here and "dismissed" in onDestroy are logged under the same screen id and source.
        this.trackEvent("shown");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = CentralUpsellOverlayBinding.inflate(inflater, container, false);
        return this.getBinding().getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.trackEvent("dismissed");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public String getScreenTitle() {
        // This is the same string PartnerCardFragment passes to navigateToTag.
        return "CENTRAL_UPSELL_OVERLAY";
    }

    private final CentralUpsellOverlayBinding getBinding() {
        final CentralUpsellOverlayBinding binding = this.binding;
        Objects.requireNonNull(binding);
        return binding;
    }

    private static final void onOpenCentralClicked(final CentralUpsellOverlayFragment fragment, final View view) {
        final Context context = fragment.requireContext();
        final String packageName = AppConfig.centralAppPackageName;
        PlayStoreLauncher.openPlayStore(context, packageName, "upsell_carousel_overlay");
    }
}
