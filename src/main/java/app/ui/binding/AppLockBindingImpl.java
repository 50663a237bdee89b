/*
 * Connects an AppLockViewModelContract to a dialog layout whose only bound content is an included
 * applock_intro_common layout. setDialogModel stores the model and sets a dirty bit.
 * executeBindings later hands the model to the include and then runs the include's own pending
 * bindings. The include is registered through setContainedBinding, so rebind requests coming from
 * it are handled by this binding, and invalidateAll and hasPendingBindings cover both levels.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.applock.AppLockViewModelContract;
import com.lantavia.security.ui.BoundLayout;
import androidx.databinding.DataBindingComponent;

public class AppLockBindingImpl extends IntroDialogBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three view slots: 0 is the root, 1 is the LinearLayout holding the include, and 2 is the
        // include's root, which setIncludes places under slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(1, new String[] {"applock_intro_common"}, new int[] {2}, new int[] {com.chilisecurity.security.R.layout.applock_intro_common});
        sViewsWithIds = null;
    }
    // views
    private final BoundLayout mboundView0;
    private final LinearLayout mboundView1;

    public AppLockBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AppLockBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (CommonIntroBinding) bindings[2]
                , null
        );
        // Makes the include report to this binding, so a rebind it requests is carried out by this
        // binding's pass.
        setContainedBinding(commonIntro);
        this.mboundView0 = (BoundLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces any other bits with 0x4, which the 0x6 mask in executeBindings accepts, so
            // the next pass re-sends the model whatever else changed.
            dirtyFlags = 0x4L;
        }
        commonIntro.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (commonIntro.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 9 :
                setDialogModel((AppLockViewModelContract) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setDialogModel(AppLockViewModelContract viewModel) {

        this.dialogModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCommonIntro((CommonIntroBinding) object, fieldId );
        }
        return false;
    }
    private boolean onChangeCommonIntro(CommonIntroBinding commonIntro, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 only marks the binding as pending. executeBindings tests 0x6, so
                    // this change does not re-send the model, but executeBindingsOn still runs the
                    // include's own updates.
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the bits under the lock; a setter running during the pass sets
            // fresh bits for the next pass instead of losing them.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        // dialogModel
        AppLockViewModelContract dialogModel = this.dialogModel;



        // Example: after setDialogModel the bits are 0x2, and 0x2 & 0x6 is nonzero, so the model
        // goes to the include; after only an include change they are 0x1, and 0x1 & 0x6 is 0.
        if ((dirtyFlags & 0x6L) != 0) {

                commonIntro.setViewModel(dialogModel);
        }
        ViewDataBinding.executeBindingsOn(commonIntro);
    }
    // dirty flags: 0x1 commonIntro, 0x2 dialogModel, 0x4 invalidate all
    private  long dirtyFlags = 0xffffffffffffffffL;
}
