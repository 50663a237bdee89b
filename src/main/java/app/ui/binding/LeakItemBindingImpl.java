/*
 * Fills a ConstraintLayout row from a PrivacyLeak held in itemModel, with a LeaksViewModel held in
 * itemStatus that receives clicks. setLeak marks the row dirty. executeBindings then asks
 * LeakBindingUtils for the severity text, the visibility and the colour resources, resolves the
 * colours against the root's context, and writes them together with the leak's package name. Click
 * listeners are attached only on a full-invalidate pass, and each click reads the current fields
 * at that moment, so a replaced view model takes effect without a rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;

import app.accountprivacy.LeaksViewModel;
import adapters.BindingAdapters;
import androidx.databinding.DataBindingComponent;
import leaks.LeakBindingUtils;
import app.ui.listener.ClickForwarder;
import accountprivacy.PrivacyLeak;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds one PrivacyLeak to a row. Both the row and backgroundView report the leak to the view
 * model through onAccountClick.
 */
public class LeakItemBindingImpl extends AccountItemBinding implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // horizontalSeparator has no binding tag, so it is found by id and placed in slot 6; slots
        // 0 to 5 come from tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.chilisecurity.security.R.id.horizontalSeparator, 6);
    }
    // views
    private final ConstraintLayout mboundView0;
    private final TextView valueText;
    // listeners
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;

    public LeakItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LeakItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (View) bindings[6]
                , (ImageView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
        );
        // Clears the tags that mapBindings used to find these views; horizontalSeparator, found by
        // id, has no tag to clear.
        this.backgroundView.setTag(null);
        this.imageviewAccountsStatus.setTag(null);
        this.itemSite.setTag(null);
        this.itemTimestamp.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.valueText = (TextView) bindings[5];
        this.valueText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new ClickForwarder(this, 2);
        mCallback3 = new ClickForwarder(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only 0x4, which mask 0x5 includes and which alone triggers attaching the click
            // listeners.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any leftover bit counts as pending, including 0x2, which no pass tests; the next
        // executeBindings clears it.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // Ids 6 and 10 are the same ones that setLeak and setViewModel pass to
            // notifyPropertyChanged.
            case 6 :
                setLeak((PrivacyLeak) variable);
                return true;
            case 10 :
                setViewModel((LeaksViewModel) variable);
                return true;
        }
        return false;
    }

    public void setLeak(PrivacyLeak leak) {
        this.itemModel = leak;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setViewModel(LeaksViewModel viewmodel) {
        this.itemStatus = viewmodel;
        synchronized(this) {
            // No mask in executeBindings tests 0x2; the view model is read only inside
            // onSourceClick, when a click happens.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View callbackArg_0) {
        // Both cases behave alike: with no view model the click is ignored; otherwise
        // onAccountClick gets whatever leak is current, which is null if setLeak has not been
        // called.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // itemModel
                PrivacyLeak itemModel = this.itemModel;
                // viewModel
                LeaksViewModel viewModel = this.itemStatus;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onAccountClick(itemModel);
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // itemModel
                PrivacyLeak itemModel = this.itemModel;
                // viewModel
                LeaksViewModel viewModel = this.itemStatus;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onAccountClick(itemModel);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the bits under the lock, so a setter called during the pass sets
            // bits for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        // LeakBindingUtils.getSeverityText(itemModel)
        String viewModelSeverityText = null;
        // ContextCompat.getColor(getRoot().getContext(), LeakBindingUtils.getTintRes(itemModel))
        int itemIconTintColor = 0;
        // LeakBindingUtils.getVisibility(itemModel)
        int viewModelVisibility = 0;
        // itemModel.getPackageName()
        String itemSite = null;
        // ContextCompat.getColor(getRoot().getContext(), LeakBindingUtils.getTextColorRes(itemModel))
        int itemSiteGetContextViewModelGetTextColor = 0;
        // itemModel
        PrivacyLeak itemModel = this.itemModel;



        // 0x5: the leak changed or everything was invalidated. The LeakBindingUtils calls receive
        // itemModel even when it is null, but getPackageName is called only for a non-null leak, so the
        // site text is null then.
        if ((dirtyFlags & 0x5L) != 0) {

                // read LeakBindingUtils.getVisibility(itemModel)
                viewModelVisibility = LeakBindingUtils.getVisibility(itemModel);
                // read LeakBindingUtils.getTintRes(itemModel)
                int viewModelTintRes = LeakBindingUtils.getTintRes(itemModel);
                // read LeakBindingUtils.getSeverityText(itemModel)
                viewModelSeverityText = LeakBindingUtils.getSeverityText(itemModel);
                // read LeakBindingUtils.getTextColorRes(itemModel)
                int viewModelTextColor = LeakBindingUtils.getTextColorRes(itemModel);
                if (itemModel != null) {
                    // read itemModel.getPackageName()
                    itemSite = itemModel.getPackageName();
                }


                // The resource ids from LeakBindingUtils become colour ints here, resolved with
                // the root view's context.
                itemIconTintColor = ContextCompat.getColor(getRoot().getContext(), viewModelTintRes);
                itemSiteGetContextViewModelGetTextColor = ContextCompat.getColor(getRoot().getContext(), viewModelTextColor);
        }
        // Runs only on a full invalidate, either the first bind or invalidateAll, because the
        // listeners do not depend on either variable.
        if ((dirtyFlags & 0x4L) != 0) {

            this.backgroundView.setOnClickListener(mCallback4);
            this.mboundView0.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.backgroundView.setVisibility(viewModelVisibility);
            BindingAdapters.setImageTintColor(this.imageviewAccountsStatus, itemIconTintColor);
            // The package name goes to both itemSite and valueText; itemSite also receives the
            // resolved text colour.
            TextViewBindingAdapter.setText(this.itemSite, itemSite);
            this.itemSite.setTextColor(itemSiteGetContextViewModelGetTextColor);
            // itemTimestamp receives the severity text from LeakBindingUtils.
            TextViewBindingAdapter.setText(this.itemTimestamp, viewModelSeverityText);
            TextViewBindingAdapter.setText(this.valueText, itemSite);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: the local field count is 0, so no observable is ever registered.
        return false;
    }
    // dirty flags: 0x1 leak, 0x2 viewModel, 0x4 invalidate all
    private  long dirtyFlags = 0xffffffffffffffffL;
}
