/*
 * Binds a dialog layout's views to a BaseInputViewModel and keeps them in step with it through a
 * bit mask of pending changes. Each of twelve observables from the view model owns one bit from
 * 0x1 to 0x800, a new view model sets 0x1000, and a full invalidation sets 0x2000. onFieldChange
 * and setViewModel only set bits and request a rebind; executeBindings later reads and clears the
 * mask and updates just the views whose bits were set. Every block there tests its own bit
 * together with 0x3000, so a new view model or a full invalidation refreshes all views. Clicks on
 * the two buttons go through ClickForwarder objects back to onSourceClick, which calls the current
 * view model.
 */
package app.ui.binding;

import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.lantavia.security.material.EditTextWithButton;
import com.chilisecurity.security.R;

import adapters.BindingAdapters;
import adapters.ViewUtils;
import app.accountprivacy.BaseInputViewModel;
import app.ui.listener.ClickForwarder;
import accountvalidation.AccountValidationViewModel;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binding class for a dialog layout that uses
 * {@link BaseInputViewModel} as view model.
 */
public class DialogViewBinding extends DialogContentBinding implements ClickForwarder.SourceClickListener {

    /**
     * No included layouts are declared, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the help_dialog id to slot 8 of the array that mapBindings fills; the constructor
     * passes that slot to the superclass as the LinearLayout.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.help_dialog, 8);
    }

    /**
     * Root of the layout, taken from slot 0 of the bindings array; the superclass receives only
     * the other eight views, so this class keeps the root itself.
     */
    private final ScrollView helpScroll;
    /**
     * Created once in the constructor and attached on the first binding pass: secondButtonClick
     * carries source id 2 and goes on btnPositive, firstButtonClick carries id 1 and goes on
     * btnNegative.
     */
    private final View.OnClickListener secondButtonClick;
    private final View.OnClickListener firstButtonClick;
    // dirty flag
    private long mDirtyFlags = -1L;

    public DialogViewBinding(DataBindingComponent bindingComponent, View root) {
        // Asks mapBindings to collect 9 views under root into an array, using sViewsWithIds for
        // the view found by id, then hands that array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private DialogViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 passed here is the count of observable slots, matching localFieldId 0 to 11 in
        // onFieldChange and the indexes given to updateRegistration in executeBindings.
        super(bindingComponent, root, 12, (Button) bindings[6]
                , (Button) bindings[7]
                , (TextView) bindings[2]
                , (EditTextWithButton) bindings[3]
                , (TextView) bindings[1]
                , (LinearLayout) bindings[8]
                , (ProgressBar) bindings[4]
                , (TextView) bindings[5]
        );
        // Tags on the bound views are cleared once mapping has used them, so they hold no layout
        // data afterwards.
        this.btnNegative.setTag(null);
        this.btnPositive.setTag(null);
        this.message.setTag(null);
        this.customEditText.setTag(null);
        this.dialogTitle.setTag(null);
        this.helpScroll = (ScrollView) bindings[0];
        this.helpScroll.setTag(null);
        this.progressBar.setTag(null);
        this.footerText.setTag(null);
        // Links the root view to this binding.
        setRootTag(root);
        this.secondButtonClick = new ClickForwarder(this, 2);
        this.firstButtonClick = new ClickForwarder(this, 1);
        // Replaces the initial all-ones mask with 0x2000 and requests a rebind, so the first
        // executeBindings pass fills every view and attaches the click listeners.
        invalidateAll();
    }

    /**
     * Every onXChanged helper follows this pattern: fieldId 0 marks the slot's bit dirty under the
     * lock and returns true to report the change; any other fieldId leaves the mask alone and
     * returns false. Slot 2 sets 0x4.
     */
    private boolean onErrorColorChanged(androidx.databinding.ObservableInt ErrorColor, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onErrorTextChanged(ObservableField<String> ErrorText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onDescriptionChanged(ObservableField<String> Description, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onInputVisibilityChanged(androidx.databinding.ObservableInt InputVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 0 sets 0x1; executeBindings reads the observable registered in slot 0, which comes from
     * getSubtitle(), for this bit and writes it to btnNegative.
     */
    private boolean onNegativeButtonTextChanged(ObservableField<String> NegativeButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onPositiveButtonTextChanged(ObservableField<String> PositiveButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onProgressVisibilityChanged(androidx.databinding.ObservableInt ProgressVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onTitleChanged(ObservableField<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onInputButtonTypeChanged(androidx.databinding.ObservableInt InputButtonType, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 sets 0x80; the filter array read for it is passed to ViewUtils.appendInputFilters on
     * customEditText.
     */
    private boolean onInputFiltersChanged(ObservableField<InputFilter[]> InputFilters, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onPositiveButtonEnabledChanged(androidx.databinding.ObservableBoolean PositiveButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    private boolean onPositiveButtonVisibilityChanged(androidx.databinding.ObservableInt PositiveButtonVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since every block in executeBindings tests 0x2000 in its
            // mask and so any bits already pending are covered by this one.
            mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot index given to updateRegistration in executeBindings, so each
        // cast matches the observable registered in that slot; unknown slots fall through and
        // return false.
        switch (localFieldId) {
            case 0:
                return onNegativeButtonTextChanged((ObservableField<String>) object, fieldId);
            case 1:
                return onTitleChanged((ObservableField<String>) object, fieldId);
            case 2:
                return onErrorColorChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 3:
                return onPositiveButtonVisibilityChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 4:
                return onPositiveButtonTextChanged((ObservableField<String>) object, fieldId);
            case 5:
                return onProgressVisibilityChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 6:
                return onInputVisibilityChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 7:
                return onInputFiltersChanged((ObservableField<InputFilter[]>) object, fieldId);
            case 8:
                return onDescriptionChanged((ObservableField<String>) object, fieldId);
            case 9:
                return onInputButtonTypeChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 10:
                return onErrorTextChanged((ObservableField<String>) object, fieldId);
            case 11:
                return onPositiveButtonEnabledChanged((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        // Only variable id 9 is accepted; any other id returns false and leaves the binding
        // unchanged. A non-null value that is not a BaseInputViewModel makes the cast throw
        // ClassCastException.
        if (9 == variableId) {
            setViewModel((BaseInputViewModel) variable);
            variableSet = true;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(BaseInputViewModel ViewModel) {
        // Bit 0x1000 forces every block that reads from the view model to run again, including the
        // non-observable getters guarded by 0x3000; notifyPropertyChanged(9) tells listeners of
        // variable 9 about the new value.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        // Source ids come from the ClickForwarder instances made in the constructor. The view
        // model is read at click time, so a click with none set does nothing, and a view model set
        // later receives clicks without re-attaching listeners.
        switch (sourceId) {
            case 1: {
                BaseInputViewModel baseInputViewModel = viewModel;
                boolean viewModelNonNull = baseInputViewModel != null;
                if (viewModelNonNull) {
                    baseInputViewModel.sendDefaultResult();
                }
                break;
            }
            case 2: {
                BaseInputViewModel baseInputViewModel = viewModel;
                boolean viewModelNonNull = (baseInputViewModel != null);
                if (viewModelNonNull) {
                    baseInputViewModel.onEditorDone();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and reset under the lock, so bits set while this pass runs are kept for the
        // next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Defaults used when the view model or an observable is null: views then receive null
        // text, 0 for ints and false for the enabled state.
        String PositiveButtonText = null;
        int PositiveButtonTextLength = 0;
        boolean PositiveButtonEnabled = false;
        int ProgressVisibility = 0;
        int ErrorColor = 0;
        androidx.databinding.ObservableInt InputButtonType = null;
        Spanned SpannedDescription = null;
        InputFilter[] InputFiltersInputFilterNone = null;
        String Result = null;
        androidx.databinding.ObservableBoolean PositiveButtonEnabled1 = null;
        TextView.OnEditorActionListener onEditorActionListener = null;
        ObservableField<String> Text = null;
        ObservableField<String> Description = null;
        String DescriptionText = null;
        String NegativeButtonTextInt = null;
        ObservableField<String> ErrorText = null;
        ObservableField<String> FooterTextField = null;
        String FooterText = null;
        TextWatcher textWatcher = null;
        androidx.databinding.ObservableInt LoadData = null;
        String Title = null;
        String ErrorMessage = null;
        int SecondaryText = 0;
        ObservableField<InputFilter[]> Email = null;
        int Title1 = 0;
        androidx.databinding.ObservableInt HelperVisibility = null;
        androidx.databinding.ObservableInt ErrorVisibility = null;
        ObservableField<String> Subtitle = null;
        int PositiveButtonVisibility = 0;
        androidx.databinding.ObservableInt ContentVisibility = null;
        int InputVisibility = 0;

        BaseInputViewModel viewModel = this.viewModel;
        // 0x3FFF covers all fourteen bits from 0x1 to 0x2000, so a pass with none of them set
        // reads nothing from the view model.
        if ((0x3FFFL & dirtyFlags) != 0L) {
            // These getters return plain values, not observables, so they are read only when the
            // view model changes (0x1000) or everything is invalidated (0x2000); changing them
            // later inside the view model does not reach the views.
            if ((dirtyFlags & 0x3000L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getResult()
                    Result = viewModel.getResult();
                    // read viewModel.getErrorMessage()
                    ErrorMessage = viewModel.getErrorMessage();
                    // read viewModel.getTitle()
                    Title1 = viewModel.getTitle();
                    // read viewModel.onSecondaryClick()
                    onEditorActionListener = viewModel.onSecondaryClick();
                    // read viewModel.getProgressVisibility()
                    textWatcher = viewModel.getProgressVisibility();
                    // read viewModel.getSecondaryText()
                    SecondaryText = viewModel.getSecondaryText();
                }
            }
            // Each block below has the same form: fetch one slot's observable, register it with
            // updateRegistration so later changes call onFieldChange with that slot, then read its
            // current value. For example dirtyFlags 0x1 skips the 0x3000 block but enters this
            // one, because 0x3001 & 0x1 is nonzero.
            if ((dirtyFlags & 0x3001L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getSubtitle()
                    Subtitle = viewModel.getSubtitle();
                }
                // With a null view model null is registered, which drops any listener left in slot
                // 0 from an earlier view model.
                updateRegistration(0, Subtitle);
                if (Subtitle != null) {
                    // read viewModel.getSubtitle().get()
                    NegativeButtonTextInt = Subtitle.get();
                }
            }
            if ((dirtyFlags & 0x3002L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getText()
                    Text = viewModel.getText();
                }
                updateRegistration(1, Text);
                if (Text != null) {
                    // read viewModel.getText().get()
                    Title = Text.get();
                }
            }
            if ((dirtyFlags & 0x3004L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.loadData()
                    LoadData = viewModel.loadData();
                }
                updateRegistration(2, LoadData);
                if (LoadData != null) {
                    // read viewModel.loadData().get()
                    ErrorColor = LoadData.get();
                }
            }
            if ((dirtyFlags & 0x3008L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getErrorVisibility()
                    ErrorVisibility = viewModel.getErrorVisibility();
                }
                updateRegistration(3, ErrorVisibility);
                if (ErrorVisibility != null) {
                    // read viewModel.getErrorVisibility().get()
                    PositiveButtonVisibility = ErrorVisibility.get();
                }
            }
            if ((dirtyFlags & 0x3010L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getErrorText()
                    ErrorText = viewModel.getErrorText();
                }
                updateRegistration(4, ErrorText);
                if (ErrorText != null) {
                    // read viewModel.getErrorText().get()
                    PositiveButtonText = ErrorText.get();
                }
            }
            if ((dirtyFlags & 0x3020L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getHelperVisibility()
                    HelperVisibility = viewModel.getHelperVisibility();
                }
                updateRegistration(5, HelperVisibility);
                if (HelperVisibility != null) {
                    // read viewModel.getHelperVisibility().get()
                    ProgressVisibility = HelperVisibility.get();
                }
            }
            if ((dirtyFlags & 0x3040L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getContentVisibility()
                    ContentVisibility = viewModel.getContentVisibility();
                }
                updateRegistration(6, ContentVisibility);
                if (ContentVisibility != null) {
                    // read viewModel.getContentVisibility().get()
                    InputVisibility = ContentVisibility.get();
                }
            }
            if ((dirtyFlags & 0x3080L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getEmail()
                    Email = viewModel.getEmail();
                }
                updateRegistration(7, Email);
                if (Email != null) {
                    // read viewModel.getEmail().get()
                    InputFiltersInputFilterNone = Email.get();
                }
            }
            // Slot 8's observable comes from onPrimaryClick() rather than a getter; a null
            // observable or null string leaves SpannedDescription null, so message is cleared.
            if ((dirtyFlags & 0x3100L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.onPrimaryClick()
                    Description = viewModel.onPrimaryClick();
                }
                updateRegistration(8, Description);
                if (Description != null) {
                    // read viewModel.onPrimaryClick().get()
                    DescriptionText = Description.get();
                }
                // Converted on every pass where the description bit is set and a string is present,
                // so the message always shows markup parsed from the current string.
                SpannedDescription = DescriptionText != null ? Html.fromHtml(DescriptionText) : null;
            }
            if ((dirtyFlags & 0x3200L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getButtonText()
                    InputButtonType = viewModel.getButtonText();
                }
                updateRegistration(9, InputButtonType);
                if (InputButtonType != null) {
                    // read viewModel.getButtonText().get()
                    PositiveButtonTextLength = InputButtonType.get();
                }
            }
            if ((dirtyFlags & 0x3400L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getDescription()
                    FooterTextField = viewModel.getDescription();
                }
                updateRegistration(10, FooterTextField);
                if (FooterTextField != null) {
                    // read viewModel.getDescription().get()
                    FooterText = FooterTextField.get();
                }
            }
            if ((dirtyFlags & 0x3800L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.getEnabled()
                    PositiveButtonEnabled1 = viewModel.getEnabled();
                }
                updateRegistration(11, PositiveButtonEnabled1);
                if (PositiveButtonEnabled1 != null) {
                    // read viewModel.getEnabled().get()
                    PositiveButtonEnabled = PositiveButtonEnabled1.get();
                }
            }
        }
        // Listeners are attached only on a full invalidation; because onSourceClick reads the view
        // model at click time, swapping the view model needs no new listeners.
        if ((dirtyFlags & 0x2000L) != 0L) {
            this.btnNegative.setOnClickListener(this.firstButtonClick);
            this.btnPositive.setOnClickListener(this.secondButtonClick);
        }
        // The view writes reuse the same masks as the reads, so a view is touched only when its
        // own value was just read in this pass.
        if ((dirtyFlags & 0x3001L) != 0L) {
            TextViewBindingAdapter.setText(this.btnNegative, NegativeButtonTextInt);
        }
        // With no view model or a null getEnabled() observable, false is written and the positive
        // button is disabled.
        if ((dirtyFlags & 0x3800L) != 0L) {
            this.btnPositive.setEnabled(PositiveButtonEnabled);
        }
        if ((dirtyFlags & 0x3010L) != 0L) {
            TextViewBindingAdapter.setText(this.btnPositive, PositiveButtonText);
        }
        // The visibility int comes from getErrorVisibility() in slot 3 and is passed straight to
        // setVisibility, so it must be a valid View visibility constant; 0 is used when absent.
        if ((dirtyFlags & 0x3008L) != 0L) {
            this.btnPositive.setVisibility(PositiveButtonVisibility);
        }
        if ((dirtyFlags & 0x3100L) != 0L) {
            TextViewBindingAdapter.setText(this.message, SpannedDescription);
        }
        if ((dirtyFlags & 0x3080L) != 0L) {
            ViewUtils.appendInputFilters(this.customEditText, InputFiltersInputFilterNone);
        }
        // Applies the non-observable values read in the 0x3000 block; with no view model these are
        // null or 0, and bindClickListener receives null.
        if ((dirtyFlags & 0x3000L) != 0L) {
            BindingAdapters.setOnEditorAction(this.customEditText, onEditorActionListener);
            BindingAdapters.setEditInputType(this.customEditText, Title1);
            AccountValidationViewModel.bindClickListener(this.customEditText, viewModel);
            BindingAdapters.addTextWatcher(this.customEditText, textWatcher);
            this.customEditText.setHint(Result);
            TextViewBindingAdapter.setMaxLength(this.customEditText, SecondaryText);
            TextViewBindingAdapter.setText(this.customEditText, ErrorMessage);
        }
        if ((dirtyFlags & 0x3200L) != 0L) {
            // The int from getButtonText() in slot 9 is passed as a drawable type value, 0 when
            // absent.
            BindingAdapters.setRightDrawableTypeRes(this.customEditText, PositiveButtonTextLength);
        }
        if ((dirtyFlags & 0x3040L) != 0L) {
            this.customEditText.setVisibility(InputVisibility);
        }
        if ((dirtyFlags & 0x3002L) != 0L) {
            TextViewBindingAdapter.setText(this.dialogTitle, Title);
        }
        // progressBar visibility comes from getHelperVisibility() in slot 5, 0 when absent.
        if ((dirtyFlags & 0x3020L) != 0L) {
            this.progressBar.setVisibility(ProgressVisibility);
        }
        if ((dirtyFlags & 0x3400L) != 0L) {
            TextViewBindingAdapter.setText(this.footerText, FooterText);
        }
        // footerText takes its colour from loadData() in slot 2 and its text from getDescription()
        // in slot 10, so either can change without the other.
        if ((dirtyFlags & 0x3004L) != 0L) {
            BindingAdapters.setTextColorRes(this.footerText, ErrorColor);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work whenever any bit is set; executeBindings clears the mask, so this
        // returns false right after a pass until a new change arrives.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
}
