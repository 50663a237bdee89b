/*
 * Binds a row's first-action button to four observables from an account privacy view model: an
 * enabled flag, a text, a visibility int and a click listener. Each observable is registered in a
 * local slot from 0 to 3. A change notification reaches onFieldChange, which sets that
 * observable's dirty bit, while setViewModel sets 0x10. executeBindings snapshots and clears the
 * flags, re-fetches and re-registers only the observables whose own bit, the view-model bit or the
 * full-rebind bit is set, and then pushes just those values onto the button.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;
import app.accountprivacy.AccountPrivacyViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;

public class FirstActionBinding extends ItemEmailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // Bits 0x1-0x8 mark the view model's observables, 0x10 the view model, 0x20 a full rebind.
    private long dirtyFlags = -1;

    static {
        // These two views need no binding logic but are captured by id so the parent class can
        // expose them: item_email goes to slot 2 and horizontalSeparator to slot 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_email, 2);
        sViewsWithIds.put(R.id.horizontalSeparator, 3);
    }

    public FirstActionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 the root constraint layout, 1 the button, and 2 and 3 from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    /**
     * fieldId 0 is the catch-all id an observable field sends when its value is set. Other ids are
     * ignored and reported as unhandled.
     */
    private boolean onChangeViewModelClickListener(androidx.databinding.ObservableField<View.OnClickListener> viewModelClickListener, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFirstActionEnabled(androidx.databinding.ObservableBoolean viewModelFirstActionEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFirstActionText(androidx.databinding.ObservableField<String> viewModelFirstActionText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFirstActionVisibility(androidx.databinding.ObservableInt viewModelFirstActionVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only 0x20 is set. Every mask in executeBindings includes 0x20, so one full pass
            // refreshes all four button properties.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot passed to updateRegistration: 0 enabled flag, 1 text, 2
        // visibility, 3 listener. Unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelFirstActionEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelFirstActionText((androidx.databinding.ObservableField<String>) object, fieldId);
            case 2:
                return onChangeViewModelFirstActionVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 3:
                return onChangeViewModelClickListener((androidx.databinding.ObservableField<View.OnClickListener>) object, fieldId);
        }
        return false;
    }

    public void setViewModel(@Nullable AccountPrivacyViewModel viewModel) {
        this.itemViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x10L;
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
        // These defaults apply when the view model or its observable is null. The button ends up
        // disabled, with null text, visibility 0 (View.VISIBLE) and no listener.
        boolean viewModelFirstActionEnabledGet = false;

        AccountPrivacyViewModel viewModel = this.itemViewModel;

        String viewModelFirstActionTextGet = null;

        int viewModelFirstActionVisibilityGet = 0;

        View.OnClickListener viewModelClickListenerGet = null;

        // 0x3f is the union of all six bits; if none is set, nothing is fetched or applied.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: only the text observable fired, so flags are 0x2. 0x31 & 0x2 is 0, so the
            // enabled flag is skipped. 0x32 & 0x2 is non-zero, so the text is re-read and only
            // setText runs below.
            if ((dirtyFlags & 0x31L) != 0) {

                androidx.databinding.ObservableBoolean viewModelFirstActionEnabledField = null;
                if (viewModel != null) {
                    viewModelFirstActionEnabledField = viewModel.getHasLeaks();
                }
                // Moves slot 0's listener from any previously registered observable to this one,
                // or drops it when null. A new view model's observables therefore replace the old
                // one's.
                updateRegistration(0, viewModelFirstActionEnabledField);

                if (viewModelFirstActionEnabledField != null) {
                    viewModelFirstActionEnabledGet = viewModelFirstActionEnabledField.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                androidx.databinding.ObservableField<String> viewModelFirstActionTextField = null;
                if (viewModel != null) {
                    viewModelFirstActionTextField = viewModel.getTitleText();
                }
                updateRegistration(1, viewModelFirstActionTextField);

                if (viewModelFirstActionTextField != null) {
                    viewModelFirstActionTextGet = viewModelFirstActionTextField.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                androidx.databinding.ObservableInt viewModelFirstActionVisibilityField = null;
                if (viewModel != null) {
                    viewModelFirstActionVisibilityField = viewModel.getNavigationVisibility();
                }
                updateRegistration(2, viewModelFirstActionVisibilityField);

                if (viewModelFirstActionVisibilityField != null) {
                    viewModelFirstActionVisibilityGet = viewModelFirstActionVisibilityField.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                androidx.databinding.ObservableField<View.OnClickListener> viewModelClickListenerField = null;
                if (viewModel != null) {
                    viewModelClickListenerField = viewModel.getActionClickListener();
                }
                updateRegistration(3, viewModelClickListenerField);

                if (viewModelClickListenerField != null) {
                    viewModelClickListenerGet = viewModelClickListenerField.get();
                }
            }
        }
        // The apply step repeats the fetch masks, so a property is written only when its value was
        // just recomputed. Otherwise the button would be reset to the defaults above.
        if ((dirtyFlags & 0x38L) != 0) {


            BindingAdapters.setOnClick(this.btnFirstAction, viewModelClickListenerGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.btnFirstAction, viewModelFirstActionTextGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // The value goes straight to setVisibility, so the observable must hold View
            // visibility constants.
            this.btnFirstAction.setVisibility(viewModelFirstActionVisibilityGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.btnFirstAction.setEnabled(viewModelFirstActionEnabledGet);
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

    private FirstActionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 4
                , (TextView) bindings[1]
                , (View) bindings[3]
                , (TextView) bindings[2]
        );
        this.btnFirstAction.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Full invalidation at the end means the first executeBindings applies the defaults even
        // before any view model is set.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 9 is accepted; a variable of another type fails the cast.
        if (9 == variableId) {
            setViewModel((AccountPrivacyViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
