/*
 * Binds the visibility of a placeholder screen's root ConstraintLayout to an observable int on a
 * placeholder view model. It uses a small dirty-bit scheme: 0x1 for that observable, 0x2 for a new
 * view model, 0x4 for full invalidation. Callbacks only set bits and request a rebind, and
 * executeBindings consumes them. The six placeholder and shimmer views are passed to the base
 * class by id, but nothing here writes to them.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.chilisecurity.security.R;

public class PlaceholderLayoutBinding extends PlaceholderBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // These ids fill slots 1 to 6 of the seven-slot array from mapBindings; slot 0 is the
        // tagged ConstraintLayout kept in placeholderLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.placeholder_view1, 1);
        sViewsWithIds.put(R.id.placeholder_view2, 2);
        sViewsWithIds.put(R.id.placeholder_view3, 3);
        sViewsWithIds.put(R.id.placeholder_view4, 4);
        sViewsWithIds.put(R.id.placeholder_view5, 5);
        sViewsWithIds.put(R.id.shimmer_view, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout placeholderLayout;

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;
    public PlaceholderLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlaceholderLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, matching the single local field id 0 handled in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            );
        this.placeholderLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.placeholderLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 9 is accepted; the value is cast to the placeholder view model type,
        // null allowed, and any other id returns false.
        if (9 == variableId) {
            setViewModel((zenvoto.data.PlaceholderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPlaceholderVisibility((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPlaceholderVisibility(androidx.databinding.ObservableInt ViewModelPlaceholderVisibility, int fieldId) {
        // fieldId 0 is the whole-value change an ObservableInt sends on set; it marks bit 0x1 and
        // asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change made while the view is being written
            // is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int placeholderVisibility = 0;
        androidx.databinding.ObservableInt viewModelPlaceholderVisibility = null;
        zenvoto.data.PlaceholderViewModel viewModel = mViewModel;

        // Any of the three bits triggers a re-read; a null view model or observable leaves
        // placeholderVisibility at 0 (View.VISIBLE), so the layout is shown.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.placeholderVisibility
                    viewModelPlaceholderVisibility = viewModel.getPlaceholderVisibility();
                }
                // Re-points slot 0's listener at the current observable, which also drops one held
                // from a previous view model.
                updateRegistration(0, viewModelPlaceholderVisibility);


                if (viewModelPlaceholderVisibility != null) {
                    // read viewModel.placeholderVisibility.get()
                    placeholderVisibility = viewModelPlaceholderVisibility.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Only the root layout's visibility is bound; the child placeholder views inherit
            // being hidden or shown through it.
            this.placeholderLayout.setVisibility(placeholderVisibility);
        }
    }
    @Override
    public void setViewModel(@Nullable zenvoto.data.PlaceholderViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 alone is enough because the 0x7 mask in executeBindings includes it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
}
