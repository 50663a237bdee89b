/*
 * Shows the card that invites the user to protect another device. onCreateView inflates the
 * binding, gets a DeployViewModel scoped to this fragment, fills the description and button texts
 * from it, and builds an underlined link label that ends in an arrow icon. Each of the three click
 * handlers sends one analytics event under "protect_another_device". The link and install handlers
 * push a screen tag, and dismiss asks the view model to reset protection.
 */
package app.cards3;

import com.squareup.phrase.Phrase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.deploy.DeployViewModel;
import app.ui.binding.CardDeployBinding;

import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.DashboardTrack;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

import java.util.Objects;

public final class DeployCardFragment extends CardFragment implements DashboardTrack{
    public DeployViewModel mViewModel;
    private CardDeployBinding binding;

    public final DeployViewModel getViewModel() {
        return this.mViewModel;
    }

    public final void setViewModel(DeployViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = CardDeployBinding.inflate(inflater, container, false);
        this.setViewModel(new ViewModelProvider(this).get(DeployViewModel.class));
        // The view model supplies both string resource ids, and Phrase fills the {company_name}
        // key in the description.
        Phrase messageBuilder = Phrase.from(this.getString(this.getViewModel().getContentTextRes()));
        String companyName = this.getString(R.string.company_name);
        this.getBinding().deployDesc.setText(messageBuilder.put("company_name", companyName).format().toString());
        this.getBinding().negativeButton.setText(this.getString(this.getViewModel().getButtonTextRes()));
        // The trailing " @" is a placeholder whose last character becomes the icon. Example: a
        // label "Why?" gives "Why? @" of length 6, so the icon covers 5..6 and the underline
        // covers 0..4, leaving the space and the icon un-underlined.
        SpannableStringBuilder spannableText = new SpannableStringBuilder(this.getString(R.string.card_deploy_extra_link) + " @");
        Context context = this.getContext();
        Objects.requireNonNull(context);
        Drawable linkArrowIcon = ContextCompat.getDrawable(context, R.drawable.ic_link_arrow);
        // Without the drawable, the "@" stays visible as plain text.
        if (linkArrowIcon != null) {
            linkArrowIcon.setBounds(0, 0, linkArrowIcon.getIntrinsicWidth(), linkArrowIcon.getIntrinsicHeight());
            spannableText.setSpan(new ImageSpan(linkArrowIcon, 1), spannableText.length() - 1, spannableText.length(), 17);
        }

        // Applied even when the icon is missing, so the underline always stops before the space.
        spannableText.setSpan(new UnderlineSpan(), 0, spannableText.length() - 2, 17);
        this.getBinding().deployLink.setText(spannableText);
        this.getBinding().deployLink.setOnClickListener(view -> onWhyClick(view));
        this.getBinding().negativeButton.setOnClickListener(view -> onDismissClick(this, view));
        this.getBinding().positiveButton.setOnClickListener(view -> onInstallClick(view));
        return this.getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops it from holding the view tree after the view is gone;
        // getBinding then throws NullPointerException until the next onCreateView.
        this.binding = null;
    }

    private final CardDeployBinding getBinding() {
        CardDeployBinding currentBinding = this.binding;
        Objects.requireNonNull(currentBinding);
        return currentBinding;
    }

    private static void onWhyClick(View it) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackEvent("protect_another_device", "dashboard", "why");
        ScreensRepository.Companion.getInstance().pushTag("DEPLOY_WHY", new Bundle());
    }

    private static void onDismissClick(DeployCardFragment fragment, View b) {
        // The tracked action depends on whether the view model reports the install action as
        // taken.
        String action = fragment.getViewModel().isActionTaken() ? "dismiss_after_install " : "dismiss";
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackEvent("protect_another_device", "dashboard", action);
        fragment.getViewModel().resetProtection();
    }

    private static void onInstallClick(View it) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackEvent("protect_another_device", "dashboard", "install");
        ScreensRepository.Companion.getInstance().pushTag("DEPLOY_SHARE_SCREEN", new Bundle());
    }

    @Override
    public String getName() {
        return "protect_another_device";
    }
}
