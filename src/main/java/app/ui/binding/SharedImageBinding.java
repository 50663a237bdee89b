/*
 * Binds a constraint layout with two image views that receive no data. The model and presenter are
 * only stored, and executeBindings just clears the dirty flags, so neither value reaches a view.
 * setVariable routes id 7 to setModel and id 8 to setPresenter. invalidateAll sets bit 0x4, and
 * hasPendingBindings stays true until the next executeBindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.upsell2.CardActions;
import app.upsell2.CardTextProvider;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;

public class SharedImageBinding extends SharedImagesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts at -1 until the constructor's invalidateAll sets it to 0x4.
     */
    private long dirtyFlags = -1;

    static {
        // Both images are found by id and handed to the parent: imageView2 goes to slot 1 and
        // imgShared to slot 2, while slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView2, 1);
        sViewsWithIds.put(R.id.imgShared, 2);
    }
    public SharedImageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SharedImageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids other than 7 and 8 return false. A variable of the wrong type fails its cast.
        if (7 == variableId) {
            setModel((CardTextProvider) variable);
        } else if (8 == variableId) {
            setPresenter((CardActions) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared without being read, because no view depends on the model or
        // presenter.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setModel(@Nullable CardTextProvider model) {
        // Stored without setting a dirty bit or requesting a rebind, so hasPendingBindings is
        // unaffected.
        this.model = model;
    }

    public void setPresenter(@Nullable CardActions presenter) {
        this.presenter = presenter;
    }
}
