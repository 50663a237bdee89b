/*
 * Keeps one account row in sync with an AccountItemViewModel and passes clicks on the row to an
 * AccountClickListener. Setting the item or the listener, or a change in any of six observed
 * ObservableInt values, sets a bit in mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under the lock, recomputes only the values whose bits are set, and
 * writes them to the views. The item's observables are registered again on each recompute, so
 * replacing the item moves observation to the new object. A click on the root arrives in
 * onSourceClick, which reads both variables as they are at that moment.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapters.BindingAdapters;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import accountprivacy.AccountPrivacyData;
import app.accountprivacy.AccountClickListener;
import app.accountprivacy.AccountItemViewModel;
import app.ui.listener.ClickForwarder;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.lantavia.security.ui.CircularProgressBar;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * mDirtyFlags bits: 0x1 to 0x20 mark the six observed fields (registration slots 0 to 5), 0x40 the
 * item, 0x80 the click listener and 0x100 a full refresh. The masks in executeBindings combine
 * these bits; for example, 0x141 means email color, item or full refresh.
 */
public class ItemDetailsBinding extends AccountItemBaseBinding implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    
    /**
     * Maps the separator's view id to slot 7 of the bindings array so that view is found by id;
     * the other slots hold the views whose tags the constructor clears.
     */
    private static final SparseIntArray viewsWithIds;
    
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.horizontalSeparator, 7);
    }
    
    
    public ItemDetailsBinding(DataBindingComponent bindingComponent, View root) {
        // The array has eight slots: the root, six bound views and the separator. The private
        // constructor indexes into it, so the slot numbers must match the layout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }
    private ItemDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observable slots this binding may register, which matches slots 0 to
        // 5 used by updateRegistration.
        super(bindingComponent, root, 6
            , (View) bindings[7]
            , (ImageView) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (ImageView) bindings[5]
            , (TextView) bindings[4]
            );
        // Tags are cleared on each view resolved from the bindings array once mapBindings has
        // found it.
        this.imageviewAccountsStatus.setTag(null);
        this.itemEmail.setTag(null);
        this.itemStatus.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView06 = (CircularProgressBar) bindings[6];
        this.mboundView06.setTag(null);
        this.navigateView.setTag(null);
        this.textView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new ClickForwarder(this, 1);
        // Forces the first executeBindings pass to compute every value and attach the click
        // listener.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag is assigned rather than ORed in: 0x100 alone is enough, because every
                // mask in executeBindings includes it, so all values are recomputed.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, means executeBindings has not yet consumed a
            // change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable ids 5 and 3 are accepted; any other id returns false, which tells the
        // caller the variable does not belong to this layout.
        if (5 == variableId) {
            setItem((AccountItemViewModel) variable);
        }
        else if (3 == variableId) {
            setClickListener((AccountClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(AccountClickListener ClickListener) {
        // The listener is stored in itemViewModel and read only when a click happens, which is why
        // bit 0x80 is outside every mask that recomputes view values.
        this.itemViewModel = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setItem(AccountItemViewModel Item) {
        // Bit 0x40 is in every item-dependent mask, so a new item reruns each block and reads each
        // observable again from that item.
        this.itemViewHelper = Item;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration. Each slot maps to one observable
        // and one dirty bit, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemViewHelperGetEmailColor((ObservableInt) object, fieldId);
            case 1 :
                return onChangeItemViewHelperGetDetailsVisibility((ObservableInt) object, fieldId);
            case 2 :
                return onChangeItemViewHelperGetArrowVisibility((ObservableInt) object, fieldId);
            case 3 :
                return onChangeItemViewHelperGetDetailsText((ObservableInt) object, fieldId);
            case 4 :
                return onChangeItemViewHelperGetIconBackground((ObservableInt) object, fieldId);
            case 5 :
                return onChangeItemViewHelperGetScanVisibility((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemViewHelperGetEmailColor(ObservableInt ItemViewHelperGetEmailColor, int fieldId) {
        // Only fieldId 0 counts as a value change; any other id leaves the flags alone and reports
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemViewHelperGetDetailsVisibility(ObservableInt ItemViewHelperGetDetailsVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemViewHelperGetArrowVisibility(ObservableInt ItemViewHelperGetArrowVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemViewHelperGetDetailsText(ObservableInt ItemViewHelperGetDetailsText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemViewHelperGetIconBackground(ObservableInt ItemViewHelperGetIconBackground, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemViewHelperGetScanVisibility(ObservableInt ItemViewHelperGetScanVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock, so a change that arrives during this
        // pass sets a fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AccountItemViewModel itemViewHelper = this.itemViewHelper;
        // These defaults apply when the item or an observable is null: 0 for ints, false for
        // opted-in, and null for the texts and the drawable.
        int itemViewHelperGetEmailColorGet = 0;
        int itemViewHelperGetDetailsVisibilityGet = 0;
        int itemViewHelperGetArrowVisibilityGet = 0;
        int itemViewHelperGetIconBackgroundGet = 0;
        int itemViewHelperGetScanVisibilityGet = 0;
        int itemViewHelperGetAccountOptedInTintColor = 0;
        boolean itemViewHelperGetAccountOptedInGetValue = false;
        String itemViewHelperGetAccountUsername = null;
        String itemViewHelperResolveDetailText = null;
        Drawable itemViewHelperGetAccountOptedInDrawable = null;

        // 0x17f covers the six observables, the item and a full refresh, so a pass triggered only
        // by the listener bit 0x80 skips every recompute.
        if ((dirtyFlags & 0x17fL) != 0) {


            if ((dirtyFlags & 0x141L) != 0) {
                    ObservableInt itemViewHelperGetEmailColor = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.emailColor
                        itemViewHelperGetEmailColor = itemViewHelper.getStatusColor();
                    }
                    // Registering before reading ties slot 0 to the current observable, so a later
                    // change arrives in onFieldChange with slot 0. With no item, null is
                    // registered, which drops the previous observable.
                    updateRegistration(0, itemViewHelperGetEmailColor);
                    if (itemViewHelperGetEmailColor != null) {
                        // read ItemViewHelper.emailColor.get()
                        itemViewHelperGetEmailColorGet = itemViewHelperGetEmailColor.get();
                    }
            }
            if ((dirtyFlags & 0x142L) != 0) {
                    ObservableInt itemViewHelperGetDetailsVisibility = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.detailsVisibility
                        itemViewHelperGetDetailsVisibility = itemViewHelper.getNotScanningVisibility();
                    }
                    updateRegistration(1, itemViewHelperGetDetailsVisibility);
                    if (itemViewHelperGetDetailsVisibility != null) {
                        // read ItemViewHelper.detailsVisibility.get()
                        itemViewHelperGetDetailsVisibilityGet = itemViewHelperGetDetailsVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x144L) != 0) {
                    ObservableInt itemViewHelperGetArrowVisibility = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.arrowVisibility
                        itemViewHelperGetArrowVisibility = itemViewHelper.getIdleVisibility();
                    }
                    updateRegistration(2, itemViewHelperGetArrowVisibility);
                    if (itemViewHelperGetArrowVisibility != null) {
                        // read ItemViewHelper.arrowVisibility.get()
                        itemViewHelperGetArrowVisibilityGet = itemViewHelperGetArrowVisibility.get();
                    }
            }
            // The account fields come from plain getters, not observables, so this block registers
            // nothing and reruns only for a new item or a full refresh (mask 0x140).
            if ((dirtyFlags & 0x140L) != 0) {
                    AccountPrivacyData itemViewHelperGetAccount = null;
                    Boolean itemViewHelperGetAccountOptedIn = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.getAccount()
                        itemViewHelperGetAccount = itemViewHelper.getAccount();
                    }
                    if (itemViewHelperGetAccount != null) {
                        // read ItemViewHelper.getAccount().getUsername()
                        itemViewHelperGetAccountUsername = itemViewHelperGetAccount.getUsername();
                        // read ItemViewHelper.getAccount().getOptedIn()
                        itemViewHelperGetAccountOptedIn = itemViewHelperGetAccount.getOptedIn();
                    }
                    // safeUnbox turns a null Boolean into false, so a missing account or an
                    // unknown opt-in state is treated as not opted in.
                    itemViewHelperGetAccountOptedInGetValue = ViewDataBinding.safeUnbox(itemViewHelperGetAccountOptedIn);
                if((dirtyFlags & 0x140L) != 0) {
                    if(itemViewHelperGetAccountOptedInGetValue) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                }

                    // opted-in accounts get the status drawable and the product tint
                    itemViewHelperGetAccountOptedInDrawable = itemViewHelperGetAccountOptedInGetValue ? AppCompatResources.getDrawable(imageviewAccountsStatus.getContext(), R.drawable.b) : null;
                    itemViewHelperGetAccountOptedInTintColor = ViewDataBinding.getColorFromResource(imageviewAccountsStatus,
                            itemViewHelperGetAccountOptedInGetValue ? R.color.product_tint_color_icon : R.color.transparent);
            }
            if ((dirtyFlags & 0x148L) != 0) {
                    ObservableInt itemViewHelperGetDetailsText = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.detailsText
                        itemViewHelperGetDetailsText = itemViewHelper.getStatusText();
                    }
                    updateRegistration(3, itemViewHelperGetDetailsText);
                    // read ItemViewHelper.detailsText.get()
                    int itemViewHelperGetDetailsTextGet = itemViewHelperGetDetailsText != null ? itemViewHelperGetDetailsText.get() : 0;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.resolveDetailText(getRoot().getContext(), ItemViewHelper.detailsText.get())
                        itemViewHelperResolveDetailText = itemViewHelper.resolveDetailText(getRoot().getContext(), itemViewHelperGetDetailsTextGet);
                    }
            }
            if ((dirtyFlags & 0x150L) != 0) {
                    ObservableInt itemViewHelperGetIconBackground = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.iconBackground
                        itemViewHelperGetIconBackground = itemViewHelper.getIconRes();
                    }
                    updateRegistration(4, itemViewHelperGetIconBackground);
                    if (itemViewHelperGetIconBackground != null) {
                        // read ItemViewHelper.iconBackground.get()
                        itemViewHelperGetIconBackgroundGet = itemViewHelperGetIconBackground.get();
                    }
            }
            if ((dirtyFlags & 0x160L) != 0) {
                    ObservableInt itemViewHelperGetScanVisibility = null;
                    if (itemViewHelper != null) {
                        // read ItemViewHelper.scanVisibility
                        itemViewHelperGetScanVisibility = itemViewHelper.getCompletedVisibility();
                    }
                    updateRegistration(5, itemViewHelperGetScanVisibility);
                    if (itemViewHelperGetScanVisibility != null) {
                        // read ItemViewHelper.scanVisibility.get()
                        itemViewHelperGetScanVisibilityGet = itemViewHelperGetScanVisibility.get();
                    }
            }
        }
                // the second line shows the username only for accounts that are not opted in
                String itemViewHelperGetAccountUsernameNotOptedIn = ((dirtyFlags & 0x140L) != 0)
                        ? (itemViewHelperGetAccountOptedInGetValue ? null : itemViewHelperGetAccountUsername) : null;
                // Each write below runs only when its inputs were recomputed in this pass, checked
                // with the same mask, so the views otherwise keep their previous values.
                if ((dirtyFlags & 0x150L) != 0) {
                        BindingAdapters.setBackgroundResourceKeepPadding(this.imageviewAccountsStatus, itemViewHelperGetIconBackgroundGet);
                }
                // Example: for an opted-in account with username u, the drawable and product tint
                // are set, itemEmail shows u and textView2 gets null. If the account is not opted
                // in, the drawable is null, the tint is transparent and both texts show u.
                if ((dirtyFlags & 0x140L) != 0) {
                        BindingAdapters.setImageTintColor(this.imageviewAccountsStatus, itemViewHelperGetAccountOptedInTintColor);
                        ImageViewBindingAdapter.setImageDrawable(this.imageviewAccountsStatus, itemViewHelperGetAccountOptedInDrawable);
                        TextViewBindingAdapter.setText(this.itemEmail, itemViewHelperGetAccountUsername);
                        TextViewBindingAdapter.setText(this.textView2, itemViewHelperGetAccountUsernameNotOptedIn);
                }
                if ((dirtyFlags & 0x141L) != 0) {
                        BindingAdapters.setTextColorRes(this.itemEmail, itemViewHelperGetEmailColorGet);
                }
                if ((dirtyFlags & 0x148L) != 0) {
                        TextViewBindingAdapter.setText(this.itemStatus, itemViewHelperResolveDetailText);
                }
                if ((dirtyFlags & 0x142L) != 0) {
                        this.itemStatus.setVisibility(itemViewHelperGetDetailsVisibilityGet);
                }
                if ((dirtyFlags & 0x100L) != 0) {
                        // The click listener is attached only on a full refresh (0x100), which the
                        // constructor triggers, and not when the item or listener changes.
                        this.mboundView0.setOnClickListener(mCallback4);
                }
                if ((dirtyFlags & 0x160L) != 0) {
                        this.mboundView06.setVisibility(itemViewHelperGetScanVisibilityGet);
                }
                if ((dirtyFlags & 0x144L) != 0) {
                        this.navigateView.setVisibility(itemViewHelperGetArrowVisibilityGet);
                }
    }
    // callback impls
    @Override
    public final void onSourceClick(int id, View callbackArg_0) {
        // localize variables for thread safety
        AccountClickListener itemViewModel = this.itemViewModel;
        AccountItemViewModel itemViewHelper = this.itemViewHelper;

        boolean itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        boolean itemViewHelperJavaLangObjectNull = (itemViewHelper) != (null);


        // Nothing happens unless both the listener and the item are set. The forwarder id is not
        // checked, because the row has one click target.
        if ((itemViewModelJavaLangObjectNull) && (itemViewHelperJavaLangObjectNull)) {



            // The listener receives the item's account as returned by getAccount at click time.
            itemViewModel.onAccountClick(itemViewHelper.getAccount());
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /**
     * Root view of the row; it receives the click listener.
     */
    private final ConstraintLayout mboundView0;
    /**
     * Progress indicator whose visibility follows the observable registered in slot 5.
     */
    private final CircularProgressBar mboundView06;
    /**
     * Forwarder created with id 1 that calls onSourceClick.
     */
    private final View.OnClickListener mCallback4;
}
