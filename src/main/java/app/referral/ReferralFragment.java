/*
 * Hosts the referral screen and wires it to an ActionViewModel built by a factory from the
 * referral repository and EC manager. onCreate applies the launch source once. onCreateView binds
 * the layout and observes three view model streams: status changes go to a no-op callback, action
 * events open the how-it-works dialog, call the share helper or go back, and step values swap in a
 * per-step Lottie animation. End events from the intro animation flow back into the view model.
 * Factory decides whether a new fragment is needed.
 */
package app.referral;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.lantavia.security.FeatureUtils;
import com.chilisecurity.security.R;

import app.analytics.AdobeAnalytics;
import app.attrs.AppServices;
import app.dashboard2.StatusBarFragment;
import app.dashboard2.ToolbarFragment;
import app.dialogs2.ConfirmDialogFragment;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.share.ShareHelper;
import app.ui.binding.ReferralContainerBinding;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import onboarding2.SingleEventLiveData;

public final class ReferralFragment extends StatusBarFragment {

    /**
     * Shared instance that newInstance uses to decide whether to create the fragment.
     */
    public static final Factory FACTORY = new Factory(null);
    /**
     * Forwards each animation end to the view model through the static accessor; start events are
     * only null-checked.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
            ReferralFragment.getViewModel(ReferralFragment.this).onAnimationEnded();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
        }
    };
    /**
     * Non-null only between onCreateView and onDestroyView. It is read through getBinding, which
     * throws if it is null.
     */
    private ReferralContainerBinding binding;
    private ActionViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProvider(this, factory) keeps one ActionViewModel per fragment, built from the
        // referral repository and EC manager.
        final ActionViewModel.Factory.Creator creator = ActionViewModel.Factory.CREATOR;
        final ActionViewModel.Factory factory = creator.create(
                AppServices.getReferralRepository(),
                AppServices.getECManager()
        );

        viewModel = new ViewModelProvider(this, factory).get(ActionViewModel.class);

        Bundle arguments = getArguments();
        String source = null;
        if (arguments != null) {
            source = arguments.getString("source");
        }
        // Runs only when there is no saved state. A source of activated or available is applied
        // and then removed from the arguments, but initialize still gets the local copy. Example:
        // "available" calls applySource("available") and then initialize("available"), while any
        // other value, null included, only reaches initialize.
        if (savedInstanceState == null) {
            if ("activated".equals(source) || "available".equals(source)) {
                viewModel.applySource(source);
                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.remove("source");
                }
            }
            viewModel.initialize(source);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        binding = ReferralContainerBinding.inflate(inflater, container, false);
        getBinding().setViewModel(viewModel);
        getBinding().setLifecycleOwner(getViewLifecycleOwner());

        // Status changes are observed with a callback that discards each value.
        final LiveData liveData = viewModel.getStatusChanges();
        final LifecycleOwner owner = getViewLifecycleOwner();
        final Function1 noOpCallback = NoOpIntegerConsumer.INSTANCE;
        liveData.observe(owner, o -> dispatchViewState(noOpCallback, o));
        final ActionViewModel actions = viewModel;
        final SingleEventLiveData actionEvents = actions.getActions();
        final LifecycleOwner actionsOwner = getViewLifecycleOwner();
        // ShowHow opens the info dialog and Close calls openMainScreen. Back presses back on the
        // host activity only when one is attached. Other actions are ignored.
        final class ActionHandler extends Lambda implements Function1 {
            public final void handleAction(ActionViewModel.Action action) {
                if (action instanceof ActionViewModel.Action.ShowHow) {
                    onShowHowRequested(ReferralFragment.this);
                } else if (action instanceof ActionViewModel.Action.Close) {
                    onCloseRequested(ReferralFragment.this);
                } else if (action instanceof ActionViewModel.Action.Back) {
                    final FragmentActivity activity = ReferralFragment.this.getActivity();
                    if (null != activity) {
                        activity.onBackPressed();
                    }
                }
            }

            ActionHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object p1) {
                handleAction(((ActionViewModel.Action) p1));
                return Unit.INSTANCE;
            }
        }
        final Function1 actionHandler = new ActionHandler();
        actionEvents.observe(actionsOwner, o -> dispatchEvent(actionHandler, o));

        final LottieAnimationView animationView = getBinding().referralAnimation;
        // Plays referrals_00.json, the step-zero name in the pattern that loadAnimation uses. The
        // repeat count of -1 set next is the infinite repeat value.
        animationView.setAnimation("referrals_00.json");
        animationView.playAnimation();
        animationView.setRepeatCount(-1);
        animationView.addAnimatorListener(animatorListener);

        final ActionViewModel model = viewModel;
        final LiveData stepData = model.getStep();
        final LifecycleOwner stepOwner = getViewLifecycleOwner();
        final class StepHandler extends Lambda implements Function1 {
            public final void onStep(Integer status) {
                // Only steps 1, 2 and 3 load an animation; null and any other value are ignored,
                // which also keeps loadAnimation's file name to one digit.
                boolean isStepOneOrTwo = (status != null && status == 1) || (status != null && status == 2);
                if (isStepOneOrTwo || (status != null && status == 3)) {
                    handleStep(ReferralFragment.this, status);
                }
            }

            StepHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object p1) {
                onStep(((Integer) p1));
                return Unit.INSTANCE;
            }
        }
        final Function1 stepHandler = new StepHandler();
        stepData.observe(stepOwner, o -> dispatchStep(stepHandler, o));

        final View root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed views be released while the fragment instance
        // lives on.
        binding = null;
    }

    /**
     * Static bridges used by the nested listener and handler classes; each forwards to the
     * matching private method or field.
     */
    public static final void handleStep(ReferralFragment fragment, int step) {
        fragment.loadAnimation(step);
    }

    public static final ActionViewModel getViewModel(ReferralFragment $this) {
        return $this.viewModel;
    }

    public static final void onCloseRequested(ReferralFragment $this) {
        $this.openMainScreen();
    }

    public static final void onShowHowRequested(ReferralFragment $this) {
        $this.showHowDialog();
    }

    private ReferralContainerBinding getBinding() {
        ReferralContainerBinding currentBinding = binding;
        Intrinsics.checkNotNull(currentBinding);
        return currentBinding;
    }

    /**
     * Example: step 2 loads referrals_02.json from assets asynchronously. The listener removes
     * itself on the first result, so it runs once. A null result is skipped, and if findTypedView
     * returns null when the result arrives, nothing plays. The new composition plays once, because
     * repeat count 0 means no repeats.
     */
    private final void loadAnimation(int step) {
        String fileName = "referrals_0" + step + ".json";
        final LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(requireContext(), fileName);
        task.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                task.removeListener(this);
                if (result == null) {
                    return;
                }
                LottieAnimationView animationView = (LottieAnimationView) findTypedView(R.id.referral_image);
                if (animationView != null) {
                    animationView.setComposition(result);
                    animationView.setRepeatCount(0);
                    animationView.playAnimation();
                }
            }
        });
    }

    /**
     * Passes the title, message text, terms link and button labels to the confirm dialog as
     * argument keys, shows it, then records the referral info state in analytics.
     */
    private final void showHowDialog() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle parameters = new Bundle();
        parameters.putInt("title", R.string.referral_how);
        parameters.putString("msg", FeatureUtils.getText(requireContext(), R.string.referral_how_info));
        parameters.putInt("link", R.string.referral_terms_of_contest);
        parameters.putInt("positive_button", R.string.button_got_it);
        dialog.setArguments(parameters);
        dialog.show(getParentFragmentManager(), null);
        AdobeAnalytics.trackState("referral", "info");
    }

    private void openMainScreen() {
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        ShareHelper.share(activity, 3);
    }

    public static final ToolbarFragment newInstance(Bundle args, FragmentManager fragmentManager) {
        return FACTORY.obtain(args, fragmentManager);
    }

    /**
     * Each dispatch helper passes a LiveData value to its handler; checkNotNullParameter throws if
     * the handler is null.
     */
    private static final void dispatchViewState(Function1 function1, Object p1) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(p1);
    }

    private static final void dispatchEvent(Function1 function1, Object p1) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(p1);
    }

    private static final void dispatchStep(Function1 function1, Object p1) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(p1);
    }

    @Override
    public String getScreenTitle() {
        // Same string as the tag that Factory.obtain looks up in the fragment manager.
        return "REFERRAL";
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Non-null arguments always yield a new fragment that carries them, even if one tagged
         * REFERRAL exists. Without arguments, a new fragment is returned only when none is tagged
         * REFERRAL; otherwise the result is null, so callers must handle null.
         */
        public final ToolbarFragment obtain(Bundle args, FragmentManager fragmentManager) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");

            final Fragment existing = fragmentManager.findFragmentByTag("REFERRAL");

            if (args != null) {
                ReferralFragment fragment = new ReferralFragment();
                fragment.setArguments(args);
                return fragment;
            }
            return existing == null ? new ReferralFragment() : null;
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
