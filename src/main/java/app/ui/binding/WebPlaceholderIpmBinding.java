/*
 * Binds a card holding a WebView, a close button and an included placeholder layout to a
 * PlaceholderViewModel. setModel sets bit 4 and schedules a pass. executeBindings reads the
 * model's web view visibility under local id 1, passes the model down to the included placeholder
 * binding, then runs that child binding's pending work in the same pass. The close button's
 * ClickForwarder calls onSourceClick, which calls onCloseClicked on the model. invalidateAll and
 * hasPendingBindings also reach into the child.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import zenvoto.data.PlaceholderViewModel;
import app.ui.listener.ClickForwarder;
import androidx.databinding.DataBindingComponent;
import com.chilisecurity.security.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WebPlaceholderIpmBinding extends WebPlaceholderBindingBase implements ClickForwarder.SourceClickListener {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    
    static {
        // Four binding slots: view 0, the card, includes layout webview_placeholder_ipm, whose
        // binding goes into slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"webview_placeholder_ipm"}, new int[]{3},
                new int[]{R.layout.webview_placeholder_ipm});
        sViewsWithIds = null;
    }
    
    private final CardView cardView;

    private final View.OnClickListener clickListener;
    /**
     * Bits: 1 included placeholder changed, 2 web view visibility, 4 new model, 8 full
     * invalidation.
     */
    private long dirtyFlags;

    public WebPlaceholderIpmBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }
    private WebPlaceholderIpmBinding(DataBindingComponent component, View root, Object[] bindings) {
        // 2 local fields: id 0 for the included binding and id 1 for the visibility observable.
        super(component, root, 2, (FloatingActionButton) bindings[2], (WebView) bindings[1], (PlaceholderBindingBase) bindings[3]);
        dirtyFlags = -1;
        closeButton.setTag(null);
        webview.setTag(null);
        cardView = (CardView) bindings[0];
        cardView.setTag(null);
        // Makes this binding the container of the included binding, whose bindings then run from
        // executeBindings below.
        setContainedBinding(webviewPlaceholder);
        setRootTag(root);
        this.clickListener = new ClickForwarder(this, 1);
        invalidateAll();
    }

    private boolean onChangeWebViewVisibility(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeWebViewIpmPlaceholder(PlaceholderBindingBase placeholderBindingBase, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        // The child is invalidated too, so a full invalidation also rebinds every placeholder
        // view.
        webviewPlaceholder.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeWebViewIpmPlaceholder((PlaceholderBindingBase) object, fieldId);
            case 1:
                return onChangeWebViewVisibility((ObservableInt) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setModel(PlaceholderViewModel placeholderViewModel) {
        this.mModel = placeholderViewModel;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        PlaceholderViewModel placeholderViewModel = this.mModel;
        if (placeholderViewModel != null) {
            placeholderViewModel.onCloseClicked();
        }
    }

    @Override
    protected void executeBindings() {
        ObservableInt webViewVisibility = null;
        long flags;
        int visibilityValue = 0;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PlaceholderViewModel placeholderViewModel = this.mModel;
        // 14 is bits 2, 4 and 8, so visibility is re-read on its own change, a new model or a full
        // invalidation. A null model registers null under id 1 and leaves visibilityValue 0, so
        // the web view shows.
        if ((flags & 14) != 0) {
            if (placeholderViewModel != null) {
                webViewVisibility = placeholderViewModel.getWebViewVisibility();
            }
            updateRegistration(1, webViewVisibility);
            if (webViewVisibility != null) {
                visibilityValue = webViewVisibility.get();
            }
        }
        if ((flags & 8) != 0) {
            this.closeButton.setOnClickListener(this.clickListener);
        }
        if ((flags & 14) != 0) {
            this.webview.setVisibility(visibilityValue);
        }
        // 12 is bits 4 and 8: the child gets the model only when it was replaced or everything was
        // invalidated.
        if ((flags & 12) != 0) {
            this.webviewPlaceholder.setModel(placeholderViewModel);
        }
        // Runs on every pass, so pending work in the child is done here, including a change that
        // set only bit 1 in this binding.
        ViewDataBinding.executeBindingsOn(this.webviewPlaceholder);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, because the child can have pending work of its own even when
        // this binding has none.
        if (this.webviewPlaceholder.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (9 != variableId) {
            return false;
        }
        setModel((PlaceholderViewModel) variable);
        return true;
    }
}
