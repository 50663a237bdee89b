/*
 * Binds a small layout to a view model: it shows a title text derived from the model and routes
 * taps on a learn button and a close button back to the model. Views are mapped once in the
 * constructor. After that, each change sets a bit in mDirtyFlags and requests a rebind, and
 * executeBindings later takes and clears those bits and refreshes only what they cover. The
 * model's observable title is registered as local field 0, so a change to it reaches the same
 * flags through onFieldChange.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listener.ClickForwarder;
import com.chilisecurity.security.R;

public class DipLayoutBinding extends DipUpsellBinding implements ClickForwarder.SourceClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 4 to 7 of the eight-slot bindings array; slots 0 to 3 are the root
     * frame, title, learn button and close button, read by index in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dip_image, 4);
        sViewsWithIds.put(R.id.dip_text_1, 5);
        sViewsWithIds.put(R.id.dip_text_2, 6);
        sViewsWithIds.put(R.id.dip_text_3, 7);
    }
    // views
    @NonNull
    private final FrameLayout rootFrame;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;

    public DipLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DipLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 is the number of observed local fields, matching the single case in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        this.closeButton.setTag(null);
        this.learnButton.setTag(null);
        this.titleText.setTag(null);
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        // listeners
        this.mCallback2 = new ClickForwarder(this, 2);
        this.mCallback1 = new ClickForwarder(this, 1);
        // This sets only bit 0x4, yet executeBindings also refreshes the title because its title
        // check masks 0x7. The first pass therefore both wires the listeners and sets the text.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Marks bit 0x1 and returns true so a rebind follows; any other field id is ignored.
     */
    private boolean onChangeViewModelTitle(androidx.databinding.ObservableInt ViewModelTitle, int fieldId) {
        // field id 0 stands for any change of the observed value
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 9 is also the id notified in setViewModel; any other id returns false, so the caller can
        // tell the variable was not taken.
        if (9 == variableId) {
            setViewModel((app.dip.DipViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.dip.DipViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        // A new model sets bit 0x2, so the next pass re-reads its title and re-registers the
        // observer on it.
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                app.dip.DipViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A tap before any model is set, or after it is cleared, does nothing.
                if (viewModelJavaLangObjectNull) {


                    viewModel.requestLearnMore();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                app.dip.DipViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.dismiss();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed under the lock, so bits marked while this pass runs stay set
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field/ methods
        app.dip.DipViewModel viewModel = this.viewModel;
        androidx.databinding.ObservableInt viewModelTitle = null;
        int viewModelTitleGet = 0;
        java.lang.String viewModelDescribeGetRootContextViewModelTitleGet = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                // Called even when the title is null, which drops any earlier observer; a non-null
                // title now reports its changes to onFieldChange as field 0.
                updateRegistration(0, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }


                // With a model but no title, describe still runs and receives 0. Example: after
                // setViewModel, dirtyFlags is 0x2, so this block runs and the text is set, but the
                // 0x4 block is skipped and the listeners are not reassigned.
                if (viewModel != null) {
                    // read viewModel.describe(getRoot().getContext(), viewModel.title.get())
                    viewModelDescribeGetRootContextViewModelTitleGet = viewModel.describe(getRoot().getContext(), viewModelTitleGet);
                }
        }
        // The listeners never change, so they are set only on a full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.closeButton.setOnClickListener(mCallback2);
            this.learnButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelDescribeGetRootContextViewModelTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.title
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
