package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

/**
 * View binding for app_lock_mode_dialog (the lock mode dialog): its three modes are included
 * app_lock_mode_item layouts. Every listed view is required.
 */
public final class AppLockModeDialogBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button cancelBtn;

    public final TextView descriptionMode;

    public final AppLockModeItemBinding lockModeBriefExit;

    public final AppLockModeItemBinding lockModeEvery;

    public final AppLockModeItemBinding lockModeUnlockSession;

    public final Button saveBtn;

    private AppLockModeDialogBinding(LinearLayout rootView, Button cancelBtn, TextView descriptionMode,
            AppLockModeItemBinding lockModeBriefExit, AppLockModeItemBinding lockModeEvery,
            AppLockModeItemBinding lockModeUnlockSession, Button saveBtn) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.descriptionMode = descriptionMode;
        this.lockModeBriefExit = lockModeBriefExit;
        this.lockModeEvery = lockModeEvery;
        this.lockModeUnlockSession = lockModeUnlockSession;
        this.saveBtn = saveBtn;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppLockModeDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.app_lock_mode_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppLockModeDialogBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.cancelBtn;
            Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }
            id = R.id.descriptionMode;
            TextView descriptionMode = ViewBindings.findChildViewById(rootView, id);
            if (descriptionMode == null) {
                break missingId;
            }
            id = R.id.lockModeBriefExit;
            View lockModeBriefExit = ViewBindings.findChildViewById(rootView, id);
            if (lockModeBriefExit == null) {
                break missingId;
            }
            id = R.id.lockModeEvery;
            View lockModeEvery = ViewBindings.findChildViewById(rootView, id);
            if (lockModeEvery == null) {
                break missingId;
            }
            id = R.id.lockModeUnlockSession;
            View lockModeUnlockSession = ViewBindings.findChildViewById(rootView, id);
            if (lockModeUnlockSession == null) {
                break missingId;
            }
            id = R.id.saveBtn;
            Button saveBtn = ViewBindings.findChildViewById(rootView, id);
            if (saveBtn == null) {
                break missingId;
            }
            return new AppLockModeDialogBinding((LinearLayout) rootView, cancelBtn, descriptionMode,
                    AppLockModeItemBinding.bind(lockModeBriefExit), AppLockModeItemBinding.bind(lockModeEvery),
                    AppLockModeItemBinding.bind(lockModeUnlockSession), saveBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
