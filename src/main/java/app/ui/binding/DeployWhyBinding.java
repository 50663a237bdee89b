/*
 * Data binding for the deploy-why screen that fills fixed texts into the reason views, with no
 * layout variables or observed fields. The constructor maps the inflated views into an array by
 * index, passes them to the parent binding, then calls invalidateAll. invalidateAll sets the
 * single dirty bit and requests a rebind. executeBindings later takes and clears that bit under
 * the lock and sets the numbered reason texts. It picks the third reason's string by whether
 * AppServices reports a trial.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.databinding.ViewDataBinding;

import com.chilisecurity.security.R;

import adapters.BindingAdapters;
import app.attrs.AppServices;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class DeployWhyBinding extends FragmentDeployWhyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with IDs but no binding expression get array slots 7 to 16. Slots 0 to 6 go to the
        // root and the six tagged views, which is why mapBindings is given 17 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.deploy_why_close_btn, 7);
        sViewsWithIds.put(R.id.deploy_why_top_dots, 8);
        sViewsWithIds.put(R.id.deploy_why_top_image, 9);
        sViewsWithIds.put(R.id.deploy_why_guideline_right, 10);
        sViewsWithIds.put(R.id.deploy_why_guideline_left, 11);
        sViewsWithIds.put(R.id.deploy_why_title, 12);
        sViewsWithIds.put(R.id.deploy_why_desc, 13);
        sViewsWithIds.put(R.id.deploy_why_reason51, 14);
        sViewsWithIds.put(R.id.deploy_why_reason53, 15);
        sViewsWithIds.put(R.id.deploy_why_button, 16);
    }
    @NonNull
    private final ScrollView mboundView0;

    public DeployWhyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private DeployWhyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[16]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            );
        // mapBindings found these views through their binding tags; clearing the tags leaves them
        // untagged afterward.
        this.deployWhyNo5.setTag(null);
        this.deployWhyReason1.setTag(null);
        this.deployWhyReason2.setTag(null);
        this.deployWhyReason3.setTag(null);
        this.deployWhyReason4.setTag(null);
        this.deployWhyReason52.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the one-time fill of all texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 stands for all bindings; executeBindings tests only this bit.
                mDirtyFlags = 0x1L;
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
        // Nothing is stored: any id is reported as set and the value is dropped.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is watched, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under one lock means an invalidateAll arriving
        // mid-binding sets the bit again and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String deployWhyReason3 = null;
        long initialBindingFlag = dirtyFlags & 0x1L;

        if (initialBindingFlag != 0) {
                // Read once per pass. A later change in trial state shows only after another
                // invalidateAll.
                boolean isTrialBmsAppServicesGetInstanceIsTrial0 = AppServices.getInstance().isTrial();
            if (initialBindingFlag != 0) {
                if(isTrialBmsAppServicesGetInstanceIsTrial0) {
                        dirtyFlags |= 0x4L;
                }
                else {
                        dirtyFlags |= 0x2L;
                }
            }
            // the third reason differs between trial users and end users
            Resources reason3DeployWhyReason3Resources3;
            int deployWhyReason3StringId;
            if (isTrialBmsAppServicesGetInstanceIsTrial0) {
                    reason3DeployWhyReason3Resources3 = this.deployWhyReason3.getResources();
                    deployWhyReason3StringId = R.string.deploy_why_reason3_trial;
            }
            else {
                    reason3DeployWhyReason3Resources3 = this.deployWhyReason3.getResources();
                    deployWhyReason3StringId = R.string.deploy_why_reason3_enduser;
            }
            // For example, a trial user gets deploy_why_reason3_trial and any other user gets
            // deploy_why_reason3_enduser. Both are resolved through the reason view's resources.
            deployWhyReason3 = reason3DeployWhyReason3Resources3.getString(deployWhyReason3StringId);
        }
        if ((dirtyFlags & 0x1L) != 0) {

                // Inserts the no5 integer resource into the deploy_why_no_format string, using
                // String.format with the default locale.
                java.lang.String formattedString = String.format(
                     deployWhyNo5.getResources().getString(R.string.deploy_why_no_format)
                               , deployWhyNo5.getResources().getInteger(R.integer.no5)
                );
                TextViewBindingAdapter.setText(this.deployWhyNo5, formattedString);
                // setWhyNotText receives the view, its number from an integer resource, and the
                // reason text.
                BindingAdapters.setWhyNotText(this.deployWhyReason1, this.deployWhyReason1.getResources().getInteger(R.integer.no1), this.deployWhyReason1.getResources().getString(R.string.deploy_why_reason1));
                BindingAdapters.setWhyNotText(this.deployWhyReason2, this.deployWhyReason2.getResources().getInteger(R.integer.no2), this.deployWhyReason2.getResources().getString(R.string.deploy_why_reason2));
                BindingAdapters.setWhyNotText(this.deployWhyReason3, this.deployWhyReason3.getResources().getInteger(R.integer.no3), deployWhyReason3);
                BindingAdapters.setWhyNotText(this.deployWhyReason4, this.deployWhyReason4.getResources().getInteger(R.integer.no4), this.deployWhyReason4.getResources().getString(R.string.deploy_why_reason4));

            // Flag 0 is the legacy HTML mode, so the string's markup is rendered as styled text
            // rather than shown as tags.
            TextViewBindingAdapter.setText(this.deployWhyReason52, HtmlCompat.fromHtml(this.deployWhyReason52.getResources().getString(R.string.deploy_why_reason52), 0));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
