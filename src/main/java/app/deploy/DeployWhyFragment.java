/*
 * Shows an explanation screen with two exits. One button pushes the share screen with source
 * "why"; the close button backs out through the host activity. The binding is valid only between
 * onCreateView and onDestroyView, and listeners are attached in onActivityCreated, inside that
 * window.
 */
package app.deploy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ui.binding.FragmentDeployWhyBinding;

import app.dashboard2.ToolbarFragment;

import kotlin.jvm.internal.Intrinsics;

import com.lantavia.security.material.ScreensRepository;

public final class DeployWhyFragment extends ToolbarFragment {
    private FragmentDeployWhyBinding binding;

    @Override
    public String getScreenTitle() {
        return "DEPLOY_WHY";
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onWhyClicked is static and uses only the ScreensRepository singleton, so it needs no
        // fragment reference.
        getBinding().deployWhyButton.setOnClickListener(view -> onWhyClicked(view));
        getBinding().deployWhyCloseBtn.setOnClickListener(view -> onCloseClicked(this, view));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        binding = FragmentDeployWhyBinding.inflate(inflater, container, false);
        getBinding().setLifecycleOwner(this.getViewLifecycleOwner());
        return getBinding().getRoot();
    }

    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private final FragmentDeployWhyBinding getBinding() {
        FragmentDeployWhyBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private static final void onWhyClicked(View v) {
        Bundle data = new Bundle();
        // The share fragment uses this value as its analytics source, and because it is not
        // "trial_started" the share follow-up keeps its default confirmation screen.
        data.putString("source", "why");
        ScreensRepository.Companion.getInstance().pushTag("DEPLOY_SHARE_SCREEN", data);
    }

    private static final void onCloseClicked(DeployWhyFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
