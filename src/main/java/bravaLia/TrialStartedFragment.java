/*
 * Shows the trial-started screen. It inflates a view binding, fills the title and description from
 * string templates with the company name substituted, plays a looping Lottie animation, and wires
 * a dismiss button and an install button. The screen being shown, dismissed or interacted with is
 * each reported to the analytics tracker under one fixed category and label. The binding exists
 * only between onCreateView and onDestroyView, which is why view setup waits until
 * onActivityCreated.
 */
package bravaLia;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;
import com.squareup.phrase.Phrase;

import app.dashboard2.StatusBarFragment;
import app.ui.binding.TrialStartedBinding;

public final class TrialStartedFragment extends StatusBarFragment {
    
    
    /**
     * Holds a value only between onCreateView and onDestroyView. It is null before and after.
     */
    private TrialStartedBinding binding;
    
    /**
     * The lambdas set in onActivityCreated capture the fragment and pass it in here. Going back
     * through the activity happens only if one is attached, but the dismissed event is tracked
     * either way.
     */
    private static final void onDismissClick(TrialStartedFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ComponentActivity activity = this$0.getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
        
        this$0.trackEvent("dismissed");
    }
    
    /**
     * Tracks the interaction before navigating, then has the shared screens repository push the
     * share screen with a Bundle whose source is trial_started.
     */
    private static final void onShareClick(TrialStartedFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.trackEvent("interacted");
        Bundle bundle = new Bundle();
        bundle.putString("source", "trial_started");
        ScreensRepository.Companion.getInstance().pushTag("DEPLOY_SHARE_SCREEN", bundle);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on binding having been set by onCreateView.
        getBinding().startTsCloseBtn.setOnClickListener(view -> onDismissClick(this,view));
        getBinding().installNow.setOnClickListener(view -> onShareClick(this,view));
        // Phrase fills the company_name placeholder in the template with the localized company
        // name; format() yields a CharSequence, which is converted to String before setText.
        getBinding().title.setText(Phrase.from(requireContext(), R.string.migrate_to_ts_started_title)
                              .put("company_name", getString(R.string.company_name))
                              .format().toString());
        getBinding().description.setText(Phrase.from(requireContext(), R.string.migrate_to_ts_started_description)
                                .put("company_name", getString(R.string.company_name))
                                .format().toString());
        LottieAnimationView lottieAnimationView = getBinding().tsTrialIll;
        lottieAnimationView.setAnimation("ts_trial.json");
        lottieAnimationView.playAnimation();
        // A repeat count of -1 makes Lottie loop the animation indefinitely.
        lottieAnimationView.setRepeatCount(-1);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Tracked in onCreate rather than onCreateView, so rebuilding the view does not log shown
        // again.
        trackEvent("shown");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        
        this.binding = TrialStartedBinding.inflate(inflater, container, false);
        return (View) getBinding().getRoot();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Dropped so the fragment holds no views after onDestroyView.
        this.binding = null;
    }
    
    /**
     * Call only while binding is set, i.e. after onCreateView and before onDestroyView.
     */
    private final TrialStartedBinding getBinding() {
        TrialStartedBinding trialStartedBinding = this.binding;
        // Throws a NullPointerException, instead of returning null, when called outside the
        // binding's lifetime.
        Intrinsics.checkNotNull(trialStartedBinding);
        return trialStartedBinding;
    }
    
    private final void trackEvent(String action) {
        AnalyticsTracker.getInstance().trackEvent("trial_started", "dashboard", action);
    }
    
    @Override
    public String getScreenTitle() {
        return "TS_TRIAL_STARTED";
    }
}
