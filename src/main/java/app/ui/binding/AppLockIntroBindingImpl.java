/*
 * Binds an AppLockViewModelContract to an intro dialog made of an illustration ImageView and an
 * included applock_intro_common layout. setDialogModel records the model. executeBindings reads
 * the model's ObservableInt, subscribes to it, turns its value into a drawable for the ImageView
 * and passes the model on to the include. Changes of the ObservableInt or of the include arrive
 * through onFieldChange and set their own dirty bits, and each pass ends by running the include's
 * pending bindings.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.applock.AppLockViewModelContract;
import com.lantavia.security.ui.BoundLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;

public class AppLockIntroBindingImpl extends IntroDialogBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 is the LinearLayout holding the include, 2 is the
        // illustration ImageView and 3 is the include's root.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, new String[] {"applock_intro_common"}, new int[] {3}, new int[] {com.chilisecurity.security.R.layout.applock_intro_common});
        sViewsWithIds = null;
    }
    // views
    private final BoundLayout mboundView0;
    private final LinearLayout mboundView1;
    private final CommonIntroBinding commonIntro2;

    public AppLockIntroBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AppLockIntroBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: slot 0 is the illustration ObservableInt, slot 1 the include. The
        // include is the base's commonIntro too, and this class holds it in commonIntro2.
        super(bindingComponent, root, 2
                , (CommonIntroBinding) bindings[3]
                , (ImageView) bindings[2]
        );
        this.illustration.setTag(null);
        this.mboundView0 = (BoundLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.commonIntro2 = (CommonIntroBinding) bindings[3];
        // Routes rebind requests from the include through this binding.
        setContainedBinding(commonIntro2);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 0x8 is set; both the 0xd and 0xc masks contain it, so the next pass reloads
            // the illustration and re-sends the model.
            dirtyFlags = 0x8L;
        }
        commonIntro2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (commonIntro2.hasPendingBindings()) {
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
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIllustration((ObservableInt) object, fieldId);
            case 1 :
                return onChangeCommonIntro((CommonIntroBinding) object, fieldId );
        }
        return false;
    }
    private boolean onChangeIllustration(ObservableInt viewModelGetDialogIllustration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Set when the illustration ObservableInt changes value; 0x1 is in mask 0xd
                    // but not in 0xc, so only the drawable is reloaded.
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCommonIntro(CommonIntroBinding commonIntro, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // No mask in executeBindings tests 0x2; the change just makes a pass run, and
                    // that pass's final executeBindingsOn carries the include's own updates.
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits in one locked step so that changes made during the pass
            // wait for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        // dialogModel
        AppLockViewModelContract dialogModel = this.dialogModel;
        // dialogModel.getDialogIllustration()
        ObservableInt dialogModelGetIllustration = null;
        // ContextCompat.getDrawable(getRoot().getContext(), dialogModel.getDialogIllustration().get())
        Drawable IllustrationGetDrawableId = null;



        // Mask 0xd is 0x1 | 0x4 | 0x8: the illustration value, the model, or a full invalidate.
        // Example: a new model gives 0x4, and 0x4 & 0xd is nonzero, so the illustration is read
        // again.
        if ((dirtyFlags & 0xdL) != 0) {



                if (dialogModel != null) {
                    // read dialogModel.getDialogIllustration()
                    dialogModelGetIllustration = dialogModel.getDialogIllustration();
                }
                // Moves the slot 0 listener to the current ObservableInt; with a null argument the
                // earlier subscription is dropped and nothing is observed.
                updateRegistration(0, dialogModelGetIllustration);


                // read dialogModel.getDialogIllustration().get()
                int IllustrationGetDrawableId1 = dialogModelGetIllustration != null ? dialogModelGetIllustration.get() : 0;


                IllustrationGetDrawableId = ContextCompat.getDrawable(getRoot().getContext(), IllustrationGetDrawableId1);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.illustration, IllustrationGetDrawableId);
        }
        // Mask 0xc is 0x4 | 0x8, so an illustration-only change (0x1) leaves the include's model
        // untouched.
        if ((dirtyFlags & 0xcL) != 0) {

                commonIntro2.setViewModel(dialogModel);
        }
        // Runs after the include has been given the model, so its pending bindings see the new
        // one.
        ViewDataBinding.executeBindingsOn(commonIntro2);
    }
    // dirty flags: 0x1 dialogModel.getDialogIllustration(), 0x2 commonIntro2, 0x4 dialogModel,
    // 0x8 invalidate all
    private  long dirtyFlags = 0xffffffffffffffffL;
}
