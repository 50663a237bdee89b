package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.accountprivacy.BaseEmailViewModel;

/**
 * Base of the account privacy dialog's binding (an address or a leak, with two actions), bound to
 * a BaseEmailViewModel.
 */
public abstract class AccountDialogBinding extends ViewDataBinding {
    public final View horizontalSeparator;
    public final ImageView accountStatusImage;
    public final TextView emailText;
    public final TextView itemStatus;
    public final Button leftButton;
    public final ProgressBar progressBar;
    public final FrameLayout progressContainer;
    public final Button rightButton;
    public final TextView title;
    public final TextView descriptionText;

    protected BaseEmailViewModel viewModel;

    protected AccountDialogBinding(Object bindingComponent, View root, int localFieldCount,
            View horizontalSeparator, ImageView accountStatusImage, TextView emailText, TextView itemStatus,
            Button leftButton, ProgressBar progressBar, FrameLayout progressContainer, Button rightButton,
            TextView title, TextView descriptionText) {
        super(bindingComponent, root, localFieldCount);
        this.horizontalSeparator = horizontalSeparator;
        this.accountStatusImage = accountStatusImage;
        this.emailText = emailText;
        this.itemStatus = itemStatus;
        this.leftButton = leftButton;
        this.progressBar = progressBar;
        this.progressContainer = progressContainer;
        this.rightButton = rightButton;
        this.title = title;
        this.descriptionText = descriptionText;
    }

    public abstract void setViewModel(BaseEmailViewModel viewModel);
}
