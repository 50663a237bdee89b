/*
 * Binds a retry screen (progress bar, error text, an action button and a cancel button) to the
 * BindingModel held in the inherited fragment field. The model's progress and errorText
 * observables occupy slots 0 and 1, and their change handlers set bits 1 and 2 in dirtyFlags.
 * setFragment sets bit 4 and invalidateAll sets bit 8. executeBindings turns progress into the
 * bar's visibility and the buttons' enabled state, and hides the error view when its text is null
 * or empty. Clicks go through ClickForwarder to onSourceClick, which calls the model's k2() or
 * cancel().
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.ui.listener.ClickForwarder;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.DataBindingComponent;
import fragments.BindingModel;

public class RetryFragmentBinding extends ViewModelBinding implements ClickForwarder.SourceClickListener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout rootLayout;
    private final ProgressBar progressBar;
    private final TextView errorTextView;
    private final Button cancelButton;
    private final Button actionButton;
    private final View.OnClickListener actionClickListener;
    private final View.OnClickListener cancelClickListener;
    /**
     * Bits: 1 is progress, 2 is errorText, 4 is a new model and 8 is invalidate. It starts at -1,
     * and the constructor's invalidateAll replaces that with 8. Every later access happens under
     * synchronized(this).
     */
    private long dirtyFlags = -1;

    public RetryFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private boolean onErrorTextChange(ObservableField<String> mErrorText, int fieldId) {
        // Only fieldId 0, the whole-value change reported by the observable, sets the bit and asks
        // for a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onProgressChange(ObservableBoolean mProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object localFieldObj, int fieldId) {
        // Slot numbers must match the updateRegistration calls in executeBindings: 0 is progress
        // and 1 is errorText. An unknown index returns false, so no rebind is scheduled.
        switch (index) {
            case 0:
                return onProgressChange((ObservableBoolean) localFieldObj, fieldId);
            case 1:
                return onErrorTextChange((ObservableField) localFieldObj, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 alone passes both the 13 and 14 masks, so the pass refreshes every view and
            // attaches both listeners.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        BindingModel bindingModel;
        boolean fragmentNull = false;
        // The model is read at click time, and a click with no model set is ignored. Source 1 is
        // actionButton, calling k2(); source 2 is cancelButton, calling cancel().
        switch (sourceId) {
            case 1:
                bindingModel = this.fragment;
                if (bindingModel != null) {
                    fragmentNull = true;
                }
                if (fragmentNull) {
                    bindingModel.k2();
                    return;
                }
                return;
            case 2:
                bindingModel = this.fragment;
                if (bindingModel != null) {
                    fragmentNull = true;
                }
                if (fragmentNull) {
                    bindingModel.cancel();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 4 is handled; others return false and change nothing.
        if (4 != variableId) {
            return false;
        }
        setFragment((BindingModel) variable);
        return true;
    }

    public void setFragment(BindingModel fragment) {
        // The model is stored before bit 4 is set, so the scheduled pass re-reads both observables
        // from it and re-registers both slots.
        this.fragment = fragment;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under one lock, so changes that arrive during the pass
        // set new bits and trigger another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BindingModel bindingModel = this.fragment;
        // errorText starts as null and stays null when the model or observable is missing.
        // TextUtils.isEmpty treats null as empty, so the error view is then hidden.
        String errorText = null;
        int progressView;
        int errorVisibility;
        boolean buttonsEnabled;
        // 13 is progress, model and invalidate; 14 is errorText, model and invalidate. Each half
        // re-reads its observable when it changed, when the model changed, or on invalidateAll.
        if ((dirtyFlags & 15) != 0) {
            if ((dirtyFlags & 13) != 0) {
                ObservableBoolean mProgress = bindingModel != null ? bindingModel.progress : null;
                updateRegistration(0, mProgress);
                // A null model or observable reads as false.
                boolean progress = mProgress != null ? mProgress.get() : false;
                if ((dirtyFlags & 13) != 0) {
                    dirtyFlags |= progress ? (32 | 128) : (16 | 64);
                }
                // 0 and 8 are View.VISIBLE and View.GONE. Example: progress true gives
                // progressView 0 and buttonsEnabled false, so the bar shows and both buttons are
                // disabled. Progress false hides the bar and enables both buttons.
                progressView = progress ? 0 : 8;
                buttonsEnabled = !progress;
            } else {
                buttonsEnabled = false;
                progressView = 0;
            }
            if ((dirtyFlags & 14) != 0) {
                ObservableField<String> mErrorText = bindingModel != null ? bindingModel.errorText : null;
                updateRegistration(1, mErrorText);
                if (mErrorText != null) {
                    errorText = mErrorText.get();
                }
                boolean textIsEmpty = TextUtils.isEmpty(errorText);
                if ((dirtyFlags & 14) != 0) {
                    dirtyFlags |= textIsEmpty ? 512 : 256;
                }
                // A null or empty text gives 8 (GONE); any other text gives 0 (VISIBLE). For
                // example, "" hides the view.
                errorVisibility = textIsEmpty ? 8 : 0;
            } else {
                errorVisibility = 0;
            }
        } else {
            progressView = 0;
            errorVisibility = 0;
            buttonsEnabled = false;
        }
        // The bar and both buttons are written together under the same mask as the progress read,
        // so they always reflect one progress value.
        if ((dirtyFlags & 13) != 0) {
            this.progressBar.setVisibility(progressView);
            this.actionButton.setEnabled(buttonsEnabled);
            this.cancelButton.setEnabled(buttonsEnabled);
        }
        if ((dirtyFlags & 14) != 0) {
            this.errorTextView.setVisibility(errorVisibility);
            TextViewBindingAdapter.setText(this.errorTextView, errorText);
        }
        // Listeners are attached only on the invalidate bit, which the constructor sets once. They
        // forward to onSourceClick, which reads the current model, so a new model needs no
        // reattachment.
        if ((dirtyFlags & 8) != 0) {
            this.actionButton.setOnClickListener(this.actionClickListener);
            this.cancelButton.setOnClickListener(this.cancelClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private RetryFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots. The five views come from tagged positions 0 to 4
        // and each has its binding tag cleared, then setRootTag links the root back to this
        // binding.
        super(bindingComponent, root, 2);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.errorTextView = (TextView) bindings[2];
        this.errorTextView.setTag(null);
        this.actionButton = (Button) bindings[3];
        this.actionButton.setTag(null);
        this.cancelButton = (Button) bindings[4];
        this.cancelButton.setTag(null);
        setRootTag(root);
        // The listeners are built before invalidateAll, so the first pass, flagged with bit 8, can
        // attach them.
        this.actionClickListener = new ClickForwarder(this, 1);
        this.cancelClickListener = new ClickForwarder(this, 2);
        invalidateAll();
    }
}
