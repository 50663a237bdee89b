/*
 * Binds a dialog layout whose root holds a linear layout with an included account-privacy layout,
 * and passes one view model down to the nested binding. setViewModel sets bit 0x1 and
 * invalidateAll sets bit 0x2. executeBindings reads and clears these flags under the lock, hands
 * the view model to the include when either bit is set, and then runs the include's own bindings
 * in every case. Bindings count as pending while this object's flags or the include's flags are
 * non-zero.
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

public class AccountPrivacyBinding extends HelpDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Sized for three mapped views. Slot 1, the linear layout, carries one include, which
        // lands in slot 2 and is inflated from the common dialog layout. No views are looked up by
        // id, so sViewsWithIds stays null.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(1, new String[]{"dialog_account_privacy_common"}, new int[]{2}, new int[]{R.layout.dialog_account_privacy_common});
        sViewsWithIds = null;
    }    @NonNull
    private final com.lantavia.security.ui.BoundLayout boundLayout;

    @NonNull
    private final DialogContentBinding accountPrivacyInclude;
    /**
     * Starts at -1, with every bit set, until the constructor's invalidateAll narrows it to 0x2.
     */
    private long dirtyFlags = -1;


    public AccountPrivacyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns three slots: 0 the root layout, 1 the linear layout, 2 the include's
        // binding. The private constructor unpacks them.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so only the full-rebind bit remains. The include keeps its
            // own flags, so it is invalidated separately.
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
        // 9 is the same variable id that setVariable routes here.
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
        // Mask 0x3 covers both the view-model bit and the full-rebind bit. After invalidateAll,
        // the include therefore receives the view model, even a null one, without setViewModel
        // having been called.
        if ((dirtyFlags & 0x3L) != 0) {
            accountPrivacyInclude.setViewModel(viewModel);
        }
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

    private AccountPrivacyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[1]
        );
        this.helpDialog.setTag(null);
        this.boundLayout = (com.lantavia.security.ui.BoundLayout) bindings[0];
        this.boundLayout.setTag(null);
        this.accountPrivacyInclude = (DialogContentBinding) bindings[2];
        setContainedBinding(this.accountPrivacyInclude);
        setRootTag(root);
        // Must follow the assignment of accountPrivacyInclude, because invalidateAll calls
        // accountPrivacyInclude.invalidateAll() and would dereference null if called earlier.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 9 is accepted; any other id returns false and changes nothing. A variable that
        // is not a BaseInputViewModel fails the cast with ClassCastException.
        if (9 == variableId) {
            setViewModel((BaseInputViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
