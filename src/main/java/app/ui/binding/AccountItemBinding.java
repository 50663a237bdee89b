/*
 * Holds the views of one account item row (a site label, a timestamp, a status icon, a background
 * image and a separator) together with two bindable variables that a subclass reads when filling
 * them: a privacy leak model and a leaks view model.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.accountprivacy.LeaksViewModel;
import accountprivacy.PrivacyLeak;

public abstract class AccountItemBinding extends ViewDataBinding {

    public final ImageView backgroundView;
    public final View horizontalSeparator;
    public final ImageView imageviewAccountsStatus;
    public final TextView itemSite;
    public final TextView itemTimestamp;
    @Nullable
    protected PrivacyLeak itemModel;
    @Nullable
    protected LeaksViewModel itemStatus;

    protected AccountItemBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView backgroundView
        , View horizontalSeparator
        , ImageView imageviewAccountsStatus
        , TextView itemSite
        , TextView itemTimestamp
    ) {
        // localFieldCount is passed on to ViewDataBinding, which uses it as the number of
        // observable fields this binding can track.
        super(bindingComponent, root, localFieldCount);
        this.backgroundView = backgroundView;
        this.horizontalSeparator = horizontalSeparator;
        this.imageviewAccountsStatus = imageviewAccountsStatus;
        this.itemSite = itemSite;
        this.itemTimestamp = itemTimestamp;
    }
}
