/*
 * Declares the seven views of the fragment_dip_upsell layout plus a bindable DipViewModel slot,
 * and leaves the binding logic to a subclass that implements setViewModel. bind attaches to an
 * existing view using the default binding component and casts whatever ViewDataBinding.bind
 * returns for that layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.dip.DipViewModel;
import com.chilisecurity.security.R;

public abstract class DipUpsellBinding extends ViewDataBinding {

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ImageView image;

    @NonNull
    public final Button learnButton;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView text3;

    @NonNull
    public final TextView titleText;

    @Bindable
    protected DipViewModel viewModel;

    protected DipUpsellBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView closeButton, ImageView image, Button learnButton, TextView text1,
            TextView text2, TextView text3, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.closeButton = closeButton;
        this.image = image;
        this.learnButton = learnButton;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.titleText = titleText;
    }

    public abstract void setViewModel(@Nullable DipViewModel viewModel);

    @NonNull
    public static DipUpsellBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DipUpsellBinding bind(@NonNull View view, Object component) {
        // The cast relies on the view having been inflated from fragment_dip_upsell, because that
        // layout id decides which binding ViewDataBinding.bind creates.
        return (DipUpsellBinding) ViewDataBinding.bind(component, view, R.layout.fragment_dip_upsell);
    }
}
