/*
 * Shows a two-step custom dialog that leads the user to enable the accessibility service, with an
 * optional first stop at the battery optimization settings. showIfAbsent creates the fragment and
 * puts the step in its arguments, and onCreate reads that step into action. onCreateDialog builds
 * the view and binds the texts for that step. The two click listeners then either switch step 2 to
 * step 0 in place or launch a settings screen. Settings screens are started through the parent
 * fragment with request code 1, so the result goes to that parent and not to this dialog.
 */
package fentarel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bd.android.shared.SharedUtils;
import com.lantavia.security.FeatureUtils;
import com.chilisecurity.security.R;

import com.squareup.phrase.Phrase;

/**
 * Dialog that guides the user through enabling the accessibility service.
 */
public class AccessibilityIssueDialogFragment extends DialogFragment {
    /**
     * Serves as the fragment tag and as the lookup key in showIfAbsent, which is how a second copy
     * is kept from being added while one is registered.
     */
    private static final String TAG = AccessibilityIssueDialogFragment.class.getName();

    // 2: accessibility issue step, 0: activation step
    private int action;

    /**
     * In step 2 this button switches the same dialog to the activation step instead of closing it.
     * In step 0 it dismisses the dialog. Any other action value does nothing.
     */
    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (2 == action) {
                showActivateState();
                // Setting action to 0 after redrawing makes the next press of either button take
                // the step-0 branches, so the negative button dismisses on its second press.
                action = 0;
            } else if (action == 0) {
                dismiss();
            }
        }
    };

    /**
     * In step 2 this opens battery settings and shows a toast. In step 0 it dismisses the dialog and then
     * opens the settings screen. Both steps use request code 1.
     */
    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (2 == action) {
                Intent intent;
                // Picks the most specific settings screen the platform offers: the battery
                // optimization list from M on, the battery saver screen on API 22, and general
                // settings on older versions.
                int buildVersion = Build.VERSION.SDK_INT;
                if (buildVersion >= Build.VERSION_CODES.M) {
                    intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // resolveActivity returns null when no installed activity handles the action;
                    // the intent is then moved to the general settings action so there is always a
                    // screen to start.
                    if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
                        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                    }
                } else if (buildVersion == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                    if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
                        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                    }
                } else {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                }
                // FLAG_ACTIVITY_NO_HISTORY keeps the settings activity off the back stack once the
                // user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // When getParentFragment() is null, no settings screen is started and no toast is shown.
                if (getParentFragment() == null) {
                    dismiss();
                    return;
                }
                // Starting from the parent delivers the result with request code 1 to the parent's
                // onActivityResult; FentaRelFragment's version ignores the code and checks whether
                // accessibility is on. In this step the dialog stays open.
                AccessibilityIssueDialogFragment.this.getParentFragment().startActivityForResult(intent, 1);
                String msg = Phrase.from(requireContext(), R.string.optimization_settings_toast)
                        .put("app_name_long", AccessibilityIssueDialogFragment.this.getString( R.string.app_name_long)).format().toString();
                SharedUtils.showToastOnUIThread(requireContext(), msg, true, false);
            } else if (action == 0) {
                if (AccessibilityIssueDialogFragment.this.getParentFragment() == null) {
                    dismiss();
                    return;
                }
                // In step 0 the dialog is dismissed before settings open, unlike step 2 where it
                // remains on screen.
                dismiss();
                FeatureUtils.startSettingsForResult(AccessibilityIssueDialogFragment.this.getParentFragment(), 1);
            }
        }
    };

    /**
     * Does nothing when a fragment with TAG is already registered or when target is null.
     */
    public static void showIfAbsent(@NonNull FragmentManager fm,
                                    @Nullable Fragment target,
                                    int action) {
        if (fm == null) {
            return;
        }
        Fragment prevFragment = fm.findFragmentByTag(TAG);
        if (prevFragment == null) {
            // newInstance returns null for a null target, which is how a null target turns this
            // call into a no-op.
            DialogFragment dialogFragment = AccessibilityIssueDialogFragment.newInstance(target);
            if (dialogFragment == null) {
                return;
            }

            Bundle args = new Bundle();
            // The step reaches onCreate through the arguments bundle under "key_action".
            args.putInt("key_action", action);
            dialogFragment.setArguments(args);

            // show commits the fragment under TAG, so later calls find it and do nothing until it
            // is dismissed and removed.
            dialogFragment.show(fm, TAG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default -1 applies when the arguments lack the key; with it, neither listener reacts
        // and bindDialogContent sets no texts, leaving the layout's own defaults.
        action = requireArguments().getInt("key_action", -1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with a custom layout is used, so the buttons are ordinary views found by
        // id and wired by hand rather than through dialog button callbacks.
        Dialog dlg = new Dialog(requireContext());
        dlg.setContentView(R.layout.dialog_accessibility_issue);
        dlg.setCanceledOnTouchOutside(true);
        // Cancelling by touching outside or pressing back is handled the same way as the step-0
        // negative button: both dismiss the dialog.
        dlg.setOnCancelListener(di -> AccessibilityIssueDialogFragment.this.onDialogCancelled(di));

        // Both listeners read action at click time, so they follow the switch to step 0 made later
        // by the negative button without being reattached.
        dlg.findViewById(R.id.btnPositive).setOnClickListener(positiveClickListener);
        dlg.findViewById(R.id.btnNegative).setOnClickListener(negativeClickListener);

        bindDialogContent(dlg);

        // A transparent window background lets the layout's own background show; getWindow can
        // return null, hence the check.
        if(dlg.getWindow() != null) {
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dlg;
    }

    private void onDialogCancelled(DialogInterface di) {
        dismiss();
    }

    private void bindDialogContent(Dialog dlg) {
        // In step 2 the labels are assigned crosswise: the positive button, which opens settings,
        // gets the settings label, and the negative button, which advances to step 0, gets the
        // "next" label.
        if (action == 2) {
            CharSequence optimizationQuestion = Phrase.from(requireContext(), R.string.accessibility_issue_dialog_content)
                    .put("app_name_long", getString( R.string.app_name_long)).format();
            String title = getString( R.string.accessibility_notification_title);
            String positive = getString( R.string.next);
            String negative = getString( R.string.menu_settings);

            ImageView imageView = dlg.findViewById(R.id.illustration);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.fentarel_illustration);
            }
            // Both step indicators are visible in step 2 to show progress over two steps;
            // showActivateState later swaps their images.
            dlg.findViewById(R.id.issueDlg).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.activateDlg).setVisibility(View.VISIBLE);
            ((TextView) dlg.findViewById(R.id.content_text)).setText(optimizationQuestion);
            ((TextView) dlg.findViewById(R.id.dialog_title)).setText(title);
            ((Button) dlg.findViewById(R.id.btnPositive)).setText(negative);
            ((Button) dlg.findViewById(R.id.btnNegative)).setText(positive);
        } else if (action == 0) {
            String activationDialogTitle = getString( R.string.accessibility_access_title);
            CharSequence activationMessage = Phrase.from(requireContext(), R.string.accessibility_activate_dialog_content)
                    .put("app_name_long", getString( R.string.app_name_long))
                    .put("app_name_long", getString( R.string.app_name_long))
                    .format();
            String activationButtonOne = getString(  R.string.btn_text_nn);
            String activationButtonTwo = getString( R.string.turn_on_text);

            // When the dialog opens directly in step 0, both step indicators are hidden; they
            // appear only for a dialog that starts in step 2.
            dlg.findViewById(R.id.issueDlg).setVisibility(View.GONE);
            dlg.findViewById(R.id.activateDlg).setVisibility(View.GONE);

            ((TextView) dlg.findViewById(R.id.content_text)).setText(Html.fromHtml(activationMessage.toString()));
            ((TextView) dlg.findViewById(R.id.dialog_title)).setText(activationDialogTitle);
            ((Button) dlg.findViewById(R.id.btnPositive)).setText(activationButtonTwo);
            ((Button) dlg.findViewById(R.id.btnNegative)).setText(activationButtonOne);
        }
    }

    /**
     * Redraws the open dialog as step 0 without recreating it: the title, message and labels match
     * bindDialogContent's step-0 branch, but the indicators stay visible and switch to the done
     * and on images. issueDlg and activateDlg are cast to ImageView, so the layout must define
     * them as image views.
     */
    private void showActivateState() {
        Dialog dlg = requireDialog();
        String activate_txt = Phrase.from(requireContext(), R.string.accessibility_activate_dialog_content)
                .put("app_name_long", getString( R.string.app_name_long))
                .put("app_name_long", getString( R.string.app_name_long))
                .format().toString();
        ((TextView) dlg.findViewById(R.id.content_text)).setText(Html.fromHtml(activate_txt));
        ((TextView) dlg.findViewById(R.id.dialog_title)).setText(R.string.accessibility_access_title);
        TextView positive_button = dlg.findViewById(R.id.btnPositive);
        TextView negative_button = dlg.findViewById(R.id.btnNegative);
        positive_button.setText(R.string.turn_on_text);
        negative_button.setText(R.string.btn_text_nn);

        ((ImageView) dlg.findViewById(R.id.issueDlg)).setImageResource(R.drawable.step_done);
        ((ImageView) dlg.findViewById(R.id.activateDlg)).setImageResource(R.drawable.step_on);
        ImageView imageView = dlg.findViewById(R.id.illustration);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.permission_illustration);
        }
    }

    /**
     * target is only checked for null and is not stored; the dialog reaches the requesting
     * fragment through getParentFragment, which works because FentaRelFragment shows it with its
     * child fragment manager.
     */
    public static DialogFragment newInstance(@Nullable Fragment target) {
        if (target == null) {
            return null;
        }

        return new AccessibilityIssueDialogFragment();
    }
}
