/*
 * Binds a card layout (title, subtitle, footer text, an icon image, two buttons and an autopilot
 * icon) to the DashboardCard held in the inherited viewModel field. Each of the eight card
 * observables read in executeBindings is registered in its own slot, 0 to 7. When one of them
 * changes, onFieldChange sets that slot's bit in dirtyFlags, and the next executeBindings pass
 * re-reads only the flagged observables and writes them into their views. Replacing the view model
 * sets bit 0x100, which re-reads every slot. invalidateAll sets 0x200, which also attaches the
 * three ClickForwarder listeners, whose source ids onSourceClick turns into view-model calls.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;
import app.ui.listener.ClickForwarder;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.DataBindingComponent;
import dashboard.DashboardCard;

public class CardDialogBinding extends AutopilotCardBinding implements ClickForwarder.SourceClickListener {

    /**
     * Both null, so mapBindings gets no included layouts and no id-only views, and every view it
     * returns comes from the layout's binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Each listener is a ClickForwarder built in the constructor with a fixed source id: dismiss
     * 3, negative 1, positive 2. onSourceClick decides what each id does.
     */
    private final View.OnClickListener dismissClickListener;
    private final View.OnClickListener negativeClickListener;
    private final View.OnClickListener positiveClickListener;
    /**
     * Bits 0x1 to 0x80 are observable slots 0 to 7, 0x100 is a new view model and 0x200 is a full
     * invalidate. It starts at -1, and the constructor's invalidateAll replaces that with 0x200.
     * Every later read and write happens under synchronized(this).
     */
    private long dirtyFlags = -1;
    public CardDialogBinding(DataBindingComponent bindingComponent, View root) {
        // 8 is the number of tagged views mapBindings collects; the private constructor picks them
        // out of the returned array by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    /**
     * Every on...Change handler follows this pattern. It sets its slot's bit and returns true only
     * for fieldId 0, the id ObservableInt and ObservableField report when their whole value
     * changes. Returning true is what makes the library schedule a rebind. Any other fieldId is
     * ignored and returns false. Slot 7 uses bit 0x80.
     */
    private boolean onAutopilotIconVisibilityChange(ObservableInt mAutopilotIconVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onContentChange(ObservableField<String> mContent, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onSubtitleChange(ObservableField<String> mSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onTitleChange(ObservableField<String> mTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onIconResChange(ObservableInt mIconRes, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onNegativeButtonTextChange(ObservableField<String> mNegativeButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onNegativeButtonVisibilityChange(ObservableInt mNegativeButtonVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onPositiveButtonTextChange(ObservableField<String> mPositiveButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object localFieldObj, int fieldId) {
        // The index is the slot number passed to updateRegistration in executeBindings. The cases
        // must stay paired with those calls, or an observable would be cast to the wrong type or
        // the wrong view flagged.
        switch (index) {
            case 0:
                return onIconResChange((ObservableInt)localFieldObj, fieldId);
            case 1:
                return onSubtitleChange((ObservableField)localFieldObj, fieldId);
            case 2:
                return onTitleChange((ObservableField)localFieldObj, fieldId);
            case 3:
                return onContentChange((ObservableField)localFieldObj, fieldId);
            case 4:
                return onNegativeButtonVisibilityChange((ObservableInt)localFieldObj, fieldId);
            case 5:
                return onPositiveButtonTextChange((ObservableField)localFieldObj, fieldId);
            case 6:
                return onNegativeButtonTextChange((ObservableField)localFieldObj, fieldId);
            case 7:
                return onAutopilotIconVisibilityChange((ObservableInt)localFieldObj, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x200 alone passes every mask in executeBindings,
            // since each is 0x3nn, so all eight slots are re-read and the click listeners are
            // attached in that pass.
            this.dirtyFlags = 512;
        }
        requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        DashboardCard viewModel;
        boolean viewModelNull = false;
        // The view model is read at click time, so a click while no model is set does nothing. Per
        // the wiring in executeBindings, source 1 comes from autopilotIcon, 2 from activateBtn and
        // 3 from notNowBtn.
        switch (sourceId) {
            case 1:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModelNull = true;
                }
                if (viewModelNull) {
                    viewModel.openAutopilot();
                    return;
                }
                return;
            case 2:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModelNull = true;
                }
                if (viewModelNull) {
                    viewModel.onPrimaryClick();
                    return;
                }
                return;
            case 3:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModelNull = true;
                }
                if (viewModelNull) {
                    viewModel.onSecondaryClick();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 9 is handled here; any other id returns false and leaves the binding
        // unchanged.
        if (9 != variableId) {
            return false;
        }
        setViewModel((DashboardCard)variable);
        return true;
    }

    public void setViewModel(DashboardCard viewModel) {
        // The model is stored before bit 0x100 is set, so the pass that requestRebind schedules
        // reads the new model. That pass's updateRegistration calls then move all eight slots onto
        // the new model's observables.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 256;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared in one locked step. A change that arrives while the
        // views are being written sets a fresh bit and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DashboardCard card = this.viewModel;
        int titleIconRes;
        String subtitle;
        int negativeButtonVisibility;
        String negativeButtonText;
        int autopilotIconVisibility;
        String content;
        String positiveButtonText;
        String title;
        // Each inner mask is one slot bit plus 0x100 and 0x200, so a slot is re-read when it
        // changed, when the model was replaced, or on invalidateAll. Example: only the title
        // changed (0x4). Then only the 0x304 branch reads, the other locals keep their defaults,
        // and below only titleTv is written, because every other write mask fails.
        if ((dirtyFlags & 0x3ff) != 0) {
            if ((dirtyFlags & 0x301) != 0) {
                ObservableInt iconRes = card != null ? card.getDismissVisibility() : null;
                // Registering, even with null, swaps slot 0 from any previous observable to this
                // one. Later changes of the current card's value reach onFieldChange with index 0,
                // and a null card or observable yields 0.
                updateRegistration(0, iconRes);
                titleIconRes = iconRes != null ? iconRes.get() : 0;
            } else {
                titleIconRes = 0;
            }
            if ((dirtyFlags & 0x302) != 0) {
                ObservableField<String> subtitleField = card != null ? card.getSubtitle() : null;
                updateRegistration(1, subtitleField);
                subtitle = subtitleField != null ? subtitleField.get() : null;
            } else {
                subtitle = null;
            }
            if ((dirtyFlags & 0x304) != 0) {
                ObservableField<String> titleField = card != null ? card.getTitle() : null;
                updateRegistration(2, titleField);
                title = titleField != null ? titleField.get() : null;
            } else {
                title = null;
            }
            if ((dirtyFlags & 0x308) != 0) {
                ObservableField<String> contentField = card != null ? card.getFooterText() : null;
                updateRegistration(3, contentField);
                content = contentField != null ? contentField.get() : null;
            } else {
                content = null;
            }
            if ((dirtyFlags & 0x310) != 0) {
                ObservableInt negativeVisibilityField = card != null ? card.getSecondaryVisibility() : null;
                updateRegistration(4, negativeVisibilityField);
                negativeButtonVisibility = negativeVisibilityField != null ? negativeVisibilityField.get() : 0;
            } else {
                negativeButtonVisibility = 0;
            }
            if ((dirtyFlags & 0x320) != 0) {
                ObservableField<String> positiveTextField = card != null ? card.getHintText() : null;
                updateRegistration(5, positiveTextField);
                positiveButtonText = positiveTextField != null ? positiveTextField.get() : null;
            } else {
                positiveButtonText = null;
            }
            if ((dirtyFlags & 0x340) != 0) {
                ObservableField<String> negativeTextField = card != null ? card.getButtonText() : null;
                updateRegistration(6, negativeTextField);
                negativeButtonText = negativeTextField != null ? negativeTextField.get() : null;
            } else {
                negativeButtonText = null;
            }
            if ((dirtyFlags & 0x380) != 0) {
                ObservableInt autopilotVisibilityField = card != null ? card.getPrimaryVisibility() : null;
                updateRegistration(7, autopilotVisibilityField);
                autopilotIconVisibility = autopilotVisibilityField != null ? autopilotVisibilityField.get() : 0;
            } else {
                autopilotIconVisibility = 0;
            }
        } else {
            content = null;
            titleIconRes = 0;
            subtitle = null;
            title = null;
            negativeButtonText = null;
            autopilotIconVisibility = 0;
            positiveButtonText = null;
            negativeButtonVisibility = 0;
        }
        // Listeners are attached only on 0x200, which the constructor sets once. They forward to
        // onSourceClick, which reads the current model, so replacing the model needs no
        // reattachment.
        if ((dirtyFlags & 0x200) != 0) {
            this.activateBtn.setOnClickListener(this.positiveClickListener);
            this.autopilotIcon.setOnClickListener(this.negativeClickListener);
            this.notNowBtn.setOnClickListener(this.dismissClickListener);
        }
        // Each view write uses the same mask as the read of its value, so a view is written only
        // in a pass where that value was actually fetched.
        if ((dirtyFlags & 0x320) != 0) {
            TextViewBindingAdapter.setText(this.activateBtn, positiveButtonText);
        }
        if ((dirtyFlags & 0x380) != 0) {
            this.autopilotIcon.setVisibility(autopilotIconVisibility);
        }
        if ((dirtyFlags & 0x308) != 0) {
            TextViewBindingAdapter.setText(this.contentTv, content);
        }
        if ((dirtyFlags & 0x340) != 0) {
            TextViewBindingAdapter.setText(this.notNowBtn, negativeButtonText);
        }
        if ((dirtyFlags & 0x310) != 0) {
            this.notNowBtn.setVisibility(negativeButtonVisibility);
        }
        if ((dirtyFlags & 0x302) != 0) {
            TextViewBindingAdapter.setText(this.subtitleTv, subtitle);
        }
        if ((dirtyFlags & 0x301) != 0) {
            // titleIconRes is the int read from slot 0 (getDismissVisibility above), or 0 when the
            // card or observable is null.
            BindingAdapters.setImageDrawableRes(this.titleIcon, titleIconRes);
        }
        if ((dirtyFlags & 0x304) != 0) {
            TextViewBindingAdapter.setText(this.titleTv, title);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the 0x100 and 0x200 markers.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private CardDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array indexes come from the layout's binding tags, and the eight views go to the
        // superclass in its parameter order. The 8 passed on is the number of observable slots, 0
        // to 7.
        super(bindingComponent, root, 8, (Button)bindings[6], (LinearLayout)bindings[0], (ImageView)bindings[5], (TextView)bindings[4], (Button)bindings[7], (TextView)bindings[3], (ImageView)bindings[1], (TextView)bindings[2]);
        // This clears the binding tags mapBindings used to find each view; setRootTag then links
        // the root view back to this binding.
        this.activateBtn.setTag(null);
        this.autopilotCard.setTag(null);
        this.autopilotIcon.setTag(null);
        this.contentTv.setTag(null);
        this.notNowBtn.setTag(null);
        this.subtitleTv.setTag(null);
        this.titleIcon.setTag(null);
        this.titleTv.setTag(null);
        setRootTag(root);
        // The listeners are created before invalidateAll, whose 0x200 bit makes the first binding
        // pass attach them to notNowBtn (3), autopilotIcon (1) and activateBtn (2).
        this.dismissClickListener = new ClickForwarder(this, 3);
        this.negativeClickListener = new ClickForwarder(this, 1);
        this.positiveClickListener = new ClickForwarder(this, 2);
        invalidateAll();
    }
}
