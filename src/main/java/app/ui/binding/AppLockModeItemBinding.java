package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * View binding for app_lock_mode_item, one lock mode of the lock mode dialog. Every listed view is
 * required.
 */
public final class AppLockModeItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView descriptionTV;

    public final MaterialCheckBox radioButtonLockMode;

    public final TextView titleLockMode;

    private AppLockModeItemBinding(LinearLayout rootView, TextView descriptionTV, MaterialCheckBox radioButtonLockMode,
            TextView titleLockMode) {
        this.rootView = rootView;
        this.descriptionTV = descriptionTV;
        this.radioButtonLockMode = radioButtonLockMode;
        this.titleLockMode = titleLockMode;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppLockModeItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.descriptionTV;
            TextView descriptionTV = ViewBindings.findChildViewById(rootView, id);
            if (descriptionTV == null) {
                break missingId;
            }
            id = R.id.radioButtonLockMode;
            MaterialCheckBox radioButtonLockMode = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonLockMode == null) {
                break missingId;
            }
            id = R.id.titleLockMode;
            TextView titleLockMode = ViewBindings.findChildViewById(rootView, id);
            if (titleLockMode == null) {
                break missingId;
            }
            return new AppLockModeItemBinding((LinearLayout) rootView, descriptionTV, radioButtonLockMode, titleLockMode);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
