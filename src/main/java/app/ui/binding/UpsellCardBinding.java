/*
 * Keeps an upsell card's views in sync with a CardViewModel and routes its two buttons back to
 * that model. setViewModel, or a change in any of the model's five observables, marks a bit in
 * mDirtyFlags and requests a rebind. executeBindings then takes the bits under the lock, reads and
 * registers again only the affected observables, and writes their values to the title, content,
 * button text and two images. Clicks on the two buttons arrive in onSourceClick with ids 1 and 2
 * and call whatever model reason1Tv holds at that moment.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import adapters.BindingAdapters;
import androidx.cardview.widget.CardView;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.dashboard.card.CardViewModel;
import app.ui.listener.ClickForwarder;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;

/**
 * mDirtyFlags bits: 0x1 title icon, 0x2 content, 0x4 button text, 0x8 background image and 0x10
 * title (registration slots 0 to 4), 0x20 the view model, and 0x40 a full refresh. For example,
 * mask 0x64 means button text, a new model or a full refresh.
 */
public class UpsellCardBinding extends ActivateBaseBinding implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    
    private static final SparseIntArray viewsWithIds;
    
    static {
        viewsWithIds = new SparseIntArray();
        // The view with id subtitleTv is placed in slot 7 by id lookup. No expression in
        // executeBindings writes to it, and the constructor does not clear its tag.
        viewsWithIds.put(R.id.subtitleTv, 7);
    }
    
    
    public UpsellCardBinding(DataBindingComponent bindingComponent, View root) {
        // The array has eight slots: the card root at 0, icon at 1, and the six views handed to
        // the superclass. The indexes must match the layout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }
    private UpsellCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 matches the five observable slots (0 to 4) used by updateRegistration.
        super(bindingComponent, root, 5
            , (Button) bindings[5]
            , (TextView) bindings[4]
            , (Button) bindings[6]
            , (TextView) bindings[7]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );
        this.activateBtn.setTag(null);
        this.contentTv.setTag(null);
        // cardView and icon are kept in this class rather than in the superclass; icon is drawn
        // from the model's background resource.
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.notNowBtn.setTag(null);
        this.titleIcon.setTag(null);
        this.titleTv.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ClickForwarder(this, 1);
        mCallback3 = new ClickForwarder(this, 2);
        // Starts with a full refresh, so the first pass reads every observable and attaches both
        // click listeners.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every mask of executeBindings, so assigning it alone triggers every
                // recompute as well as the listener hookup.
                mDirtyFlags = 0x40L;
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 9 is accepted; any other id returns false.
        if (9 == variableId) {
            setViewModel((CardViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(CardViewModel ViewModel) {
        // The model is stored in reason1Tv, which executeBindings and onSourceClick both read; bit
        // 0x20 makes all five observable reads run again.
        this.reason1Tv = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings; unknown slots return
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGetTitleIconRes((ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelCardContent((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeViewModelPositiveBtnText((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelGetBackgroundRes((ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelCardTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelGetTitleIconRes(ObservableInt ViewModelGetTitleIconRes, int fieldId) {
        // Only fieldId 0 is treated as a value change; any other id returns false without marking
        // anything.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCardContent(ObservableField<String> ViewModelCardContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPositiveBtnText(ObservableField<String> ViewModelPositiveBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetBackgroundRes(ObservableInt ViewModelGetBackgroundRes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCardTitle(ObservableField<String> ViewModelCardTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing under the lock means a change that arrives during this pass sets a
        // fresh bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model or an observable is null: 0 for resource ids and
        // null for text, and they are written to the views as they are.
        String viewModelCardTitleGet = null;
        ObservableInt viewModelGetTitleIconRes = null;
        String viewModelCardContentGet = null;
        int viewModelGetTitleIconResGet = 0;
        ObservableField<String> viewModelPositiveBtnText = null;
        int viewModelGetBackgroundResGet = 0;
        CardViewModel viewModel = reason1Tv;
        String viewModelPositiveBtnTextGet = null;
        ObservableField<String> viewModelCardTitle = null;
        ObservableInt viewModelGetBackgroundRes = null;
        ObservableField<String> viewModelCardContent = null;

        // 0x7f is the union of every bit, so any set flag enters this block, and each inner mask
        // then picks which observables to read again.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.titleIconRes
                        viewModelGetTitleIconRes = viewModel.getTitleIconRes();
                    }
                    // Registration comes before the read, so later changes to this observable
                    // reach onFieldChange as slot 0. With no model, null is registered, which
                    // drops the previous observable.
                    updateRegistration(0, viewModelGetTitleIconRes);
                    // read ViewModel.titleIconRes.get()
                    viewModelGetTitleIconResGet = ((viewModelGetTitleIconRes) != null) ? viewModelGetTitleIconRes.get() : 0;
            }
            // Example: if only cardContent changes, onFieldChange slot 1 sets 0x2. This pass then
            // enters only the 0x62 block, and afterwards only contentTv is rewritten.
            if ((dirtyFlags & 0x62L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.cardContent
                        viewModelCardContent = viewModel.getCardContent();
                    }
                    updateRegistration(1, viewModelCardContent);
                    // read ViewModel.cardContent.get()
                    viewModelCardContentGet = ((viewModelCardContent) != null) ? viewModelCardContent.get() : null;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.positiveBtnText
                        viewModelPositiveBtnText = viewModel.getPositiveBtnText();
                    }
                    updateRegistration(2, viewModelPositiveBtnText);
                    // read ViewModel.positiveBtnText.get()
                    viewModelPositiveBtnTextGet = ((viewModelPositiveBtnText) != null) ? viewModelPositiveBtnText.get() : null;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.backgroundRes
                        viewModelGetBackgroundRes = viewModel.getBackgroundRes();
                    }
                    updateRegistration(3, viewModelGetBackgroundRes);
                    // read ViewModel.backgroundRes.get()
                    viewModelGetBackgroundResGet = ((viewModelGetBackgroundRes) != null) ? viewModelGetBackgroundRes.get() : 0;
            }
            if ((dirtyFlags & 0x70L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.cardTitle
                        viewModelCardTitle = viewModel.getCardTitle();
                    }
                    updateRegistration(4, viewModelCardTitle);
                    // read ViewModel.cardTitle.get()
                    viewModelCardTitleGet = ((viewModelCardTitle) != null) ? viewModelCardTitle.get() : null;
            }
        }
        // Listeners are attached only on a full refresh, which the constructor requests, and not
        // when the model is replaced.
        if ((dirtyFlags & 0x40L) != 0) {
            this.activateBtn.setOnClickListener(mCallback2);
            this.notNowBtn.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.activateBtn, viewModelPositiveBtnTextGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.contentTv, viewModelCardContentGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // The icon view shows the model's background resource while titleIcon shows the title
            // icon resource; both go through setImageDrawableRes.
            BindingAdapters.setImageDrawableRes(this.icon, viewModelGetBackgroundResGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            BindingAdapters.setImageDrawableRes(this.titleIcon, viewModelGetTitleIconResGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            TextViewBindingAdapter.setText(this.titleTv, viewModelCardTitleGet);
        }
    }
    // callback impls
    @Override
    public final void onSourceClick(int id, View callbackArg_0) {
        // localize variables for thread safety
        CardViewModel viewModel = reason1Tv;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);

        // Clicks are ignored while no model is set, and ids other than 1 and 2 fall through the
        // switch without effect.
        if (viewModelJavaLangObjectNull) {
            switch(id) {
                case 1: {
                    viewModel.onPrimaryAction();
                    break;
                }
                case 2: {
                    viewModel.onDismiss();
                    break;
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    private final CardView cardView;
    private final ImageView icon;
    /**
     * Forwarder with id 1, attached to activateBtn; it leads to onPrimaryAction.
     */
    private final View.OnClickListener mCallback2;
    /**
     * Forwarder with id 2, attached to notNowBtn; it leads to onDismiss.
     */
    private final View.OnClickListener mCallback3;
}
