/*
 * Abstract data-binding holder for a shimmer placeholder layout. It stores the placeholder views
 * and the shimmer view that a concrete subclass passes in. That subclass also implements
 * setViewModel for the PlaceholderViewModel.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import zenvoto.data.PlaceholderViewModel;

public abstract class PlaceholderShimmerBinding extends ViewDataBinding {

    protected PlaceholderViewModel viewModel;

    public final View placeholderView1;

    public final View placeholderView2;

    public final View placeholderView3;

    public final View placeholderView4;

    public final View placeholderView5;

    public final View shimmerView;

    protected PlaceholderShimmerBinding(
            final Object component,
            final View root,
            final int localFieldCount,
            final View placeholderView1,
            final View placeholderView2,
            final View placeholderView3,
            final View placeholderView4,
            final View placeholderView5,
            final View shimmerView
    ) {
        // component, root and the slot count go straight to ViewDataBinding; the six view
        // references are assigned only after it returns.
        super(component, root, localFieldCount);
        this.placeholderView1 = placeholderView1;
        this.placeholderView2 = placeholderView2;
        this.placeholderView3 = placeholderView3;
        this.placeholderView4 = placeholderView4;
        this.placeholderView5 = placeholderView5;
        this.shimmerView = shimmerView;
    }

    public abstract void setViewModel(PlaceholderViewModel viewModel);

}
