package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import adapters.BindingAdapters;
import app.deploy.DeployViewModel;
import com.chilisecurity.security.R;

/**
 * Binds DeployViewModel to fragment_deploy_share: the share link follows viewModel.deployLink and
 * its validity viewModel.validityHours (both LiveData, observed for the binding's lifecycle owner).
 */
public class DeployShareBindingImpl extends DeployShareBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bottom_space, 3);
        sViewsWithIds.put(R.id.deploy_close_button, 4);
        sViewsWithIds.put(R.id.deploy_share_button, 5);
        sViewsWithIds.put(R.id.step_one, 6);
        sViewsWithIds.put(R.id.step_two, 7);
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.top_space, 9);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DeployShareBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private DeployShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: viewModel.deployLink (0) and viewModel.validityHours (1).
        super(bindingComponent, root, 2
            , (android.widget.Space) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Space) bindings[9]
            );
        this.link.setTag(null);
        this.linkValidity.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        // 9 is the variable ID of viewModel.
        if (9 == variableId) {
            setViewModel((DeployViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DeployViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDeployLink(fieldId);
            case 1 :
                return onChangeViewModelValidityHours(fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelDeployLink(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelValidityHours(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeployViewModel viewModel = this.viewModel;
        LiveData<String> viewModelDeployLink = null;
        String viewModelDeployLinkGetValue = null;
        LiveData<Integer> viewModelValidityHours = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // viewModel.deployLink
                    viewModelDeployLink = viewModel.getDeployLink();
                }
                updateLiveDataRegistration(0, viewModelDeployLink);
                if (viewModelDeployLink != null) {
                    viewModelDeployLinkGetValue = viewModelDeployLink.getValue();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // viewModel.validityHours
                    viewModelValidityHours = viewModel.getValidityHours();
                }
                updateLiveDataRegistration(1, viewModelValidityHours);
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.link, viewModelDeployLinkGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0 && viewModelValidityHours != null) {
            BindingAdapters.setValidityText(this.linkValidity, viewModelValidityHours);
        }
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.deployLink
        flag 1 (0x2L): viewModel.validityHours
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
