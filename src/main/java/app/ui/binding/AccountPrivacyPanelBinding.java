/*
 * Binds a dialog panel whose root directly holds an included account-privacy layout and forwards
 * one view model to that nested binding. The parent receives null where a linear layout would go.
 * setViewModel sets bit 0x1 and invalidateAll sets bit 0x2. executeBindings snapshots and clears
 * both bits, passes the view model to the include if either bit was set, and then runs the
 * include's bindings. hasPendingBindings reports this object's flags first and then the include's.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.accountprivacy.BaseInputViewModel;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;

public class AccountPrivacyPanelBinding extends HelpDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Two slots: 0 the root, which carries the include, and 1 the include's binding. No views
        // are captured by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[]{"dialog_account_privacy_common"}, new int[]{1}, new int[]{R.layout.dialog_account_privacy_common});
        sViewsWithIds = null;
    }    @NonNull
    private final com.lantavia.security.ui.BoundLayout boundLayout;

    @NonNull
    private final DialogContentBinding accountPrivacyInclude;
    /**
     * All bits set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long dirtyFlags = -1;


    public AccountPrivacyPanelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private AccountPrivacyPanelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // This layout has no linear layout, so null is passed for the parent's view argument.
        super(bindingComponent, root, 0
                , null
        );
        // Assigned before invalidateAll runs, because invalidateAll dereferences the include.
        this.accountPrivacyInclude = (DialogContentBinding) bindings[1];
        setContainedBinding(this.accountPrivacyInclude);
        this.boundLayout = (com.lantavia.security.ui.BoundLayout) bindings[0];
        this.boundLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: a full rebind makes the separate view-model bit redundant.
            dirtyFlags = 0x2L;
        }
        accountPrivacyInclude.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(@Nullable BaseInputViewModel viewModel) {
        this.helpViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BaseInputViewModel viewModel = this.helpViewModel;
        // 0x3 matches either set bit, so the include gets the current view model after both
        // setViewModel and invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {
            accountPrivacyInclude.setViewModel(viewModel);
        }
        // Called every pass so the include flushes its own pending changes in the same frame.
        ViewDataBinding.executeBindingsOn(accountPrivacyInclude);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (accountPrivacyInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than 9 is reported as unhandled by returning false.
        if (9 == variableId) {
            setViewModel((BaseInputViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
