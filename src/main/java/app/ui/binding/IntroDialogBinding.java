/*
 * Declares the view references of a dialog layout, an illustration and an included
 * pin-and-biometrics section, plus the dialog model a subclass binds. The static inflate methods
 * create the layout and return its binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.applock.AppLockViewModelContract;
import com.chilisecurity.security.R;

public abstract class IntroDialogBinding extends ViewDataBinding {

    public final SetPinBiometricsBinding commonIntro;
    @Nullable
    protected AppLockViewModelContract dialogModel;
    public final ImageView illustration;

    protected IntroDialogBinding(Object bindingComponent, View root, int localFieldCount
        , SetPinBiometricsBinding commonIntro
        , ImageView illustration
    ) {
        super(bindingComponent, root, localFieldCount);
        this.commonIntro = commonIntro;
        this.illustration = illustration;
    }
    public abstract void setDialogModel(@Nullable AppLockViewModelContract dialogModel);

    @NonNull
    public static IntroDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static IntroDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal builds the layout and returns its binding typed as ViewDataBinding; the
        // cast holds only if that layout's binding extends this class.
        return (IntroDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.al_at_intro_dialog, root, attachToRoot, bindingComponent);
    }
}
