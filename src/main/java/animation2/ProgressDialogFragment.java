package animation2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.Preconditions;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Static and volatile, so all instances share one flag that can be read from any thread.
     * show() sets it and onDestroyView() clears it.
     */
    private static volatile boolean progressShowing = false;

    /**
     * Shows the progress dialog
     *
     * @param fm       FragmentManager in order to be able to open our fragment
     * @param activity the parent activity
     */
    public static void show(FragmentManager fm, Activity activity) {
        if (fm != null && activity != null && !Preconditions.isInvalid(activity)) {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            // Added under the tag "progress", the same tag dismiss() looks up.
            fm.beginTransaction().add(dialog, "progress").commitAllowingStateLoss();
            progressShowing = true;
        }
    }

    /**
     * Dismiss the progress fragment
     *
     * @param fm FragmentManager holding our fragment
     */
    public static void dismiss(FragmentManager fm, Activity activity) {
        if (fm != null && activity != null && !Preconditions.isInvalid(activity)) {
            Fragment activityDialog = fm.findFragmentByTag("progress");
            // instanceof is also false when no fragment has the tag, so dismissing with nothing
            // shown does nothing.
            if (activityDialog instanceof DialogFragment) {
                fm.beginTransaction().remove(activityDialog).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        if(getView() instanceof ViewGroup)
            ((ViewGroup)getView()).removeAllViews();
        // Only this method clears the flag; dismiss() does not touch it.
        Activity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            progressShowing = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        return ProgressDialog.createDialog(getActivity(), null, null, true, false);
    }

    public static boolean isProgressShowing() {
        return progressShowing;
    }
}
