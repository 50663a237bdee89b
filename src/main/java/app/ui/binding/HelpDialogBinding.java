package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.accountprivacy.BaseInputViewModel;

/**
 * Base of the account privacy input dialog's binding: the dialog's frame, which passes its view
 * model on to the included dialog_account_privacy_common.
 */
public abstract class HelpDialogBinding extends ViewDataBinding {
    /** The frame around the included dialog (none in the wide layout). */
    public final LinearLayout helpDialog;

    protected BaseInputViewModel helpViewModel;

    protected HelpDialogBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout helpDialog) {
        super(bindingComponent, root, localFieldCount);
        this.helpDialog = helpDialog;
    }

    public abstract void setViewModel(BaseInputViewModel viewModel);
}
