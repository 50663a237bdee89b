package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.accountprivacy.AccountPrivacyViewModel;

/**
 * Base of the account list header's binding (ap_account_list_header): its "add account" action,
 * a line of text and a separator.
 */
public abstract class ItemEmailBinding extends ViewDataBinding {
    public final TextView btnFirstAction;
    public final View horizontalSeparator;
    public final TextView itemEmail;

    protected AccountPrivacyViewModel itemViewModel;

    protected ItemEmailBinding(Object bindingComponent, View root, int localFieldCount,
            TextView btnFirstAction, View horizontalSeparator, TextView itemEmail) {
        super(bindingComponent, root, localFieldCount);
        this.btnFirstAction = btnFirstAction;
        this.horizontalSeparator = horizontalSeparator;
        this.itemEmail = itemEmail;
    }
}
