/*
 * Shows a dialog for choosing one of three app-lock modes and saves the choice only when the save
 * button is pressed. onCreate fetches the lock manager and seeds the pending mode from its stored
 * value. onCreateView fills three identical rows with texts, routes each row's checkbox click
 * through selectLockMode, and pre-selects the stored mode. confirm records a change to analytics,
 * writes the mode and the matching legacy flag to the manager, closes the dialog and sends a local
 * broadcast. Cancel closes the dialog without writing anything.
 */
package app.applock;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantavia.applock.sdk.AppLockManager;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;
import com.google.android.material.checkbox.MaterialCheckBox;

import app.attrs.AppServices;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.binding.AppLockModeDialogBinding;
import app.notifications.ProtectionStatusReport;

public final class LockModeDialogFragment extends DialogFragment {

    private AppLockModeDialogBinding binding;

    private TextView briefExitTitle;
    private TextView briefExitDesc;
    private TextView everyTimeTitle;
    private TextView everyTimeDesc;
    private TextView unlockSessionTitle;
    private TextView unlockSessionDesc;

    private MaterialCheckBox briefExitCheck, unlockSessionCheck, everyTimeCheck;

    private AppLockManager appLockManager;

    /**
     * Pending choice that follows row clicks; the manager is not changed until confirm.
     */
    private AppLockManager.LockMode mLocalLockMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLockManager = AppServices.getAppLockManager();
        mLocalLockMode = appLockManager.getLockModeValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AppLockModeDialogBinding.inflate(inflater, container, false);

        Bundle args = getArguments();
        // Optional argument; with no arguments or no HIDE_DETAIL key the description stays
        // visible.
        boolean hideDetail = args != null && args.getBoolean("HIDE_DETAIL", false);
        if (hideDetail) {
            binding.descriptionMode.setVisibility(View.GONE);
        }

        everyTimeTitle = binding.lockModeEvery.titleLockMode;
        everyTimeTitle.setText(getString(R.string.lock_every_time_title));
        everyTimeDesc = binding.lockModeEvery.descriptionTV;
        everyTimeDesc.setText(getString(R.string.applock_each_time_desc));
        everyTimeCheck = binding.lockModeEvery.radioButtonLockMode;
        everyTimeCheck.setOnClickListener((v) -> selectLockMode(AppLockManager.LockMode.EVERYTIME));

        briefExitTitle = binding.lockModeBriefExit.titleLockMode;
        briefExitTitle.setText(getString(R.string.brief_exit_title));
        briefExitDesc = binding.lockModeBriefExit.descriptionTV;
        briefExitDesc.setText(getString(R.string.brief_exit_desc));
        briefExitCheck = binding.lockModeBriefExit.radioButtonLockMode;
        briefExitCheck.setOnClickListener((v) -> selectLockMode(AppLockManager.LockMode.BRIEF_EXIT));

        unlockSessionTitle = binding.lockModeUnlockSession.titleLockMode;
        unlockSessionTitle.setText(getString(R.string.unlock_until_screen_off_title));
        unlockSessionDesc = binding.lockModeUnlockSession.descriptionTV;
        unlockSessionDesc.setText(getString(R.string.unlock_until_screen_off_description));
        unlockSessionCheck = binding.lockModeUnlockSession.radioButtonLockMode;
        unlockSessionCheck.setOnClickListener((v) -> selectLockMode(AppLockManager.LockMode.UNTIL_SCREEN_LOCK));

        // Reads the stored mode rather than mLocalLockMode, so a recreated view starts from the
        // saved value and drops unsaved clicks.
        final AppLockManager.LockMode lockMode = appLockManager.getLockModeValue();
        selectLockMode(lockMode);

        binding.saveBtn.setOnClickListener((v) -> confirm(v));
        binding.cancelBtn.setOnClickListener((v) -> onCancelClicked(v));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped here to stop holding the
        // destroyed view hierarchy.
        binding = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set; the transparent window background
        // below leaves only the inflated layout visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * The checkboxes do not exclude one another, so each known mode sets exactly one checked;
     * clicking an already checked box toggles it off first and this switch checks it again. A mode
     * outside the three cases only updates mLocalLockMode and leaves the boxes as they were.
     */
    private void selectLockMode(final AppLockManager.LockMode mode) {
        mLocalLockMode = mode;

        switch (mLocalLockMode) {
            case EVERYTIME: {
                everyTimeCheck.setChecked(true);
                unlockSessionCheck.setChecked(false);
                briefExitCheck.setChecked(false);
            }
            break;
            case BRIEF_EXIT: {
                everyTimeCheck.setChecked(false);
                unlockSessionCheck.setChecked(false);
                briefExitCheck.setChecked(true);
            }

            break;
            case UNTIL_SCREEN_LOCK: {
                everyTimeCheck.setChecked(false);
                unlockSessionCheck.setChecked(true);
                briefExitCheck.setChecked(false);
            }
        }
    }

    private void confirm(View v) {
        // The previous mode is read before setLockMode overwrites it; the event carries the new
        // mode's name first, then the old one, and is skipped when nothing changed.
        if (mLocalLockMode != appLockManager.getLockModeValue()) {
            AnalyticsTracker.getInstance().trackEvent("app_lock", "app_lock_lockmode",
                    ProtectionStatusReport.lockModeName(mLocalLockMode),
                    ProtectionStatusReport.lockModeName(appLockManager.getLockModeValue()));
        }
        appLockManager.setLockMode(mLocalLockMode);

        // The legacy flag is true only for UNTIL_SCREEN_LOCK; any mode not listed leaves it
        // untouched.
        switch (mLocalLockMode) {
            case EVERYTIME: {
                appLockManager.setLegacyMode(false);
            }
            break;
            case BRIEF_EXIT: {
                appLockManager.setLegacyMode(false);
            }

            break;
            case UNTIL_SCREEN_LOCK: {
                appLockManager.setLegacyMode(true);
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.cancel();
        }

        // Sent after the manager holds the new values so receivers read the saved mode;
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("com.lantavia.security.LOCK_MODE_SAVED"));
    }

    /**
     * Closes the dialog without touching the manager, discarding the pending mode.
     */
    private void onCancelClicked(View v) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
