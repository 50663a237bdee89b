/*
 * Binds one Lottie animation view, avatarImage, to two integer observables on a
 * BaseScreenViewModel and tracks what has changed in a set of bits. Setting the view model, or a
 * change in either observable, sets a dirty bit and requests a rebind. executeBindings then takes
 * and clears the bits under the lock, re-registers the observables it reads, and pushes only the
 * affected values to the view. The bits are 0x1 for the icon value, 0x2 for the tint value, 0x4
 * for the view model and 0x8 for a full refresh from invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import adapters.BaseScreenViewModel;
import animation2.ViewColors;
import adapters.BindingAdapters;
import androidx.databinding.DataBindingComponent;

public class LottieAnimationBinding extends AvatarLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    /**
     * Pending-change bits, read and written only inside synchronized (this) blocks.
     */
    private long mDirtyFlags;

    public LottieAnimationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null,
                sViewsWithIds));
    }

    /**
     * Reached through onFieldChange for local field 0. Only fieldId 0 sets bit 0x1; any other id
     * leaves the flags alone and returns false, so no rebind is requested.
     */
    private boolean onChangeViewModelGetIconRes(androidx.databinding.ObservableInt ViewModelGetIconRes, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeViewModelGetIconTint(androidx.databinding.ObservableInt ViewModelGetIconTint, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs the bits: the single 0x8 bit is part of both masks 0xd
            // and 0xe, so the next pass rebinds both values.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids are the slots passed to updateRegistration in executeBindings: 0 for the
        // icon observable and 1 for the tint observable.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelGetIconRes((androidx.databinding.ObservableInt) object, fieldId);
            case 1:
                return onChangeViewModelGetIconTint((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }

    public void setViewModel(BaseScreenViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // 9 is also the variable id that setVariable routes to this method.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are copied and cleared in one locked step, so a change that arrives while
            // the views are being updated sets fresh bits for the following pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BaseScreenViewModel viewModel = this.viewModel;
        int ViewModelGetIconResInt = 0;
        int ViewModelGetIconTintTint = 0;
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is 0x1|0x4|0x8, so the icon value is re-read if it changed, if the view model
            // was replaced or if a full refresh was requested. With a null view model, null is
            // registered in slot 0 and the value stays 0.
            if ((dirtyFlags & 0xdL) != 0) {
                androidx.databinding.ObservableInt ViewModelGetIconRes = null;
                if (viewModel != null) {
                    ViewModelGetIconRes = viewModel.getIconDrawable();
                }
                updateRegistration(0, ViewModelGetIconRes);
                ViewModelGetIconResInt = ViewModelGetIconRes != null ? ViewModelGetIconRes.get() : ViewModelGetIconResInt;
            }
            // 0xe is 0x2|0x4|0x8, which applies the same rule to the tint observable in slot 1.
            if ((dirtyFlags & 0xeL) != 0) {
                androidx.databinding.ObservableInt ViewModelGetIconTint = null;
                if (viewModel != null) {
                    ViewModelGetIconTint = viewModel.getAccentColor();
                }
                updateRegistration(1, ViewModelGetIconTint);
                ViewModelGetIconTintTint = ViewModelGetIconTint != null ? ViewModelGetIconTint.get() : ViewModelGetIconTintTint;
            }
        }
        // The getIconDrawable value goes to ViewColors.setImageTint and the getAccentColor value
        // goes to BindingAdapters.setLottieTint, each only when its own mask matched.
        if ((dirtyFlags & 0xdL) != 0) {
            ViewColors.setImageTint(this.avatarImage, ViewModelGetIconResInt);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            BindingAdapters.setLottieTint(this.avatarImage, ViewModelGetIconTintTint);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private LottieAnimationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2,
                (com.airbnb.lottie.LottieAnimationView) bindings[0]);
        // Marks everything dirty before the view is tagged; invalidateAll right after narrows this
        // to the 0x8 refresh bit and schedules the first bind.
        this.mDirtyFlags = -1L;
        this.avatarImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        switch (variableId) {
            case 9:
                variableSet = true;
                setViewModel((BaseScreenViewModel) variable);
                break;
        }
        return variableSet;
    }

}
