package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lantavia.security.material.EditTextWithButton;

import app.accountprivacy.BaseInputViewModel;

/**
 * Base of dialog_account_privacy_common's binding: a title, a message, one input field, a
 * progress bar, a footer line and two buttons, bound to a BaseInputViewModel.
 */
public abstract class DialogContentBinding extends ViewDataBinding {
    public final Button btnNegative;
    public final Button btnPositive;
    public final TextView message;
    public final EditTextWithButton customEditText;
    public final TextView dialogTitle;
    public final LinearLayout helpDialog;
    public final ProgressBar progressBar;
    public final TextView footerText;

    protected BaseInputViewModel viewModel;

    protected DialogContentBinding(Object bindingComponent, View root, int localFieldCount,
            Button btnNegative, Button btnPositive, TextView message, EditTextWithButton customEditText,
            TextView dialogTitle, LinearLayout helpDialog, ProgressBar progressBar, TextView footerText) {
        super(bindingComponent, root, localFieldCount);
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.message = message;
        this.customEditText = customEditText;
        this.dialogTitle = dialogTitle;
        this.helpDialog = helpDialog;
        this.progressBar = progressBar;
        this.footerText = footerText;
    }

    public abstract void setViewModel(BaseInputViewModel viewModel);
}
