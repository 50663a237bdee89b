package animation2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e_2;
import androidx.fragment.app.l_2;

import common.Preconditions;

public class ProgressDialogFragment extends e_2 {

    /**
     * Static and volatile, so all instances share one flag that can be read from any thread.
     * show() sets it and T0() clears it.
     */
    private static volatile boolean progressShowing = false;

    /**
     * Shows the progress dialog
     *
     * @param fm       FragmentManager in order to be able to open our fragment
     * @param activity the parent activity
     */
    public static void show(l_2 fm, Activity activity) {
        if (fm != null && activity != null && !Preconditions.isInvalid(activity)) {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            // Added under the tag "progress", the same tag dismiss() looks up.
            fm.p().f(dialog, "progress").l();
            progressShowing = true;
        }
    }

    /**
     * Dismiss the progress fragment
     *
     * @param fm FragmentManager holding our fragment
     */
    public static void dismiss(l_2 fm, Activity activity) {
        if (fm != null && activity != null && !Preconditions.isInvalid(activity)) {
            Fragment activityDialog = fm.k0("progress");
            // instanceof is also false when no fragment has the tag, so dismissing with nothing
            // shown does nothing.
            if (activityDialog instanceof e_2) {
                fm.p().t(activityDialog).l();
            }
        }
    }

    @Override
    public void T0() {
        Dialog dialog = n2();
        if (dialog != null && c0()) {
            dialog.setDismissMessage(null);
        }
        super.T0();
        if(p0() instanceof ViewGroup)
            ((ViewGroup)p0()).removeAllViews();
        // Only this method clears the flag; dismiss() does not touch it.
        progressShowing = false;
    }

    @Override
    public Dialog p2(Bundle savedInstanceState) {
        Z1(true);

        return ProgressDialog.createDialog(y(), null, null, true, false);
    }

    public static boolean isProgressShowing() {
        return progressShowing;
    }
}
