/*
 * Shows a retained dialog without a title, which a got-it button or a tap outside closes. show()
 * does nothing for a null or invalid host. It adds the dialog only when no fragment with its tag
 * is found, so a dialog already attached is not added again.
 */
package dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.chilisecurity.security.R;

import common.Preconditions;

public class AutopilotDialogFragment extends DialogFragment {

    /**
     * The tag is used both to look up an existing dialog and to add a new one.
     */
    private static String TAG = "AUTOPILOT_DIALOG_TAG";

    public static void show(FragmentManager fm, Activity activity) {
        if (fm == null || activity == null || Preconditions.isInvalid(activity)) {
            return;
        }

        if (fm.findFragmentByTag(TAG) == null) {
            AutopilotDialogFragment dialog = new AutopilotDialogFragment();
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state; a dialog added that late may not survive a restore.
            fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_autopilot, container, false);

        root.findViewById(R.id.gotItBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }
}
