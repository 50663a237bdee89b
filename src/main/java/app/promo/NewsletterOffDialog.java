/*
 * Shows a status-bar screen about the newsletter being turned off, with a close button and an
 * upsell button. Both buttons first trigger the activity's back action and then record an
 * analytics event under GDPR_dialog with the notifications origin; the upsell button also opens
 * the upsell dialog. The description embeds today's day and month in the time zone from the app
 * settings and fills a company_name placeholder.
 */
package app.promo;

import com.squareup.phrase.Phrase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import app.attrs.AppServices;
import app.dashboard2.StatusBarFragment;
import app.ui.binding.NewsletterOffUpsellBinding;

import com.lantavia.security.material.cards.upsell.BmsUpsellDialog;
import com.chilisecurity.security.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;


public final class NewsletterOffDialog extends StatusBarFragment {

    private NewsletterOffUpsellBinding binding;
    public static final Companion companion = new Companion();

    /**
     * Does nothing but track the event if the fragment has no activity.
     */
    private static final void onCloseClicked(NewsletterOffDialog dialog, View view) {
        ComponentActivity activity = dialog.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }

        dialog.trackAction("dismiss");
    }

    private static final void onInteractClicked(NewsletterOffDialog dialog, View view) {
        ComponentActivity activity = dialog.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }

        // The clicked view is passed to showUpsell, and interacted is tracked only after that call
        // returns.
        BmsUpsellDialog.showUpsell(view, "GDPR_dialog");
        dialog.trackAction("interacted");
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = NewsletterOffUpsellBinding.inflate(inflater, container, false);
        FrameLayout root = this.getBinding().getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        this.getBinding().closeButton.setOnClickListener(v -> onCloseClicked(this, v));
        this.getBinding().upsellButton.setOnClickListener(v -> onInteractClicked(this, v));
        // The Joda pattern gives a two-digit day and the full month name in the default locale,
        // e.g. 05 March.
        String today = DateTime.now().withZone(AppServices.getSettings().getTimeZone()).toString("dd MMMM");
        // The date fills a format argument of the string resource first; Phrase then fills
        // {company_name} and needs every placeholder in the text to be put before format.
        Phrase messageBuilder = Phrase.from(view.getContext().getString(R.string.newsletter_off_explanation, today));
        this.getBinding().descriptionText.setText(messageBuilder
                .put("company_name", view.getContext().getString(R.string.company_name))
                .format());
    }

    private final NewsletterOffUpsellBinding getBinding() {
        NewsletterOffUpsellBinding current = this.binding;
        // Throws NullPointerException before onCreateView or after onDestroyView.
        java.util.Objects.requireNonNull(current);
        return current;
    }

    private final void trackAction(String action) {
        String origin = "notifications";
        AppServices.getAnalyticsTracker().trackEvent("GDPR_dialog", origin, action);
    }

    @Override
    @NotNull
    public String getScreenTitle() {
        // The title is the fixed tag NEWSLETTER_OFF, not a localized string.
        return NewsletterOffDialog.companion.getTag();
    }

    /**
     * The private constructor leaves the static companion field as the only instance.
     */
    public static final class Companion {
        @NotNull
        public final String getTag() {
            return "NEWSLETTER_OFF";
        }

        private Companion() {
        }
    }
}
