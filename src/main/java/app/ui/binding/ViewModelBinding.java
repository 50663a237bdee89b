/*
 * Abstract data-binding base that only forwards its constructor arguments and leaves a
 * BindingModel variable for subclasses to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import model.BindingModel;

public abstract class ViewModelBinding extends ViewDataBinding {

    // variables
    protected BindingModel viewModel;

    protected ViewModelBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
