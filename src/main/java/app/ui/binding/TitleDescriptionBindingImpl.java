/*
 * Concrete binding for the title/description layout with no bound variables. The constructor
 * collects the views into an array, passes them up to TitleDescriptionBinding and marks everything
 * dirty. executeBindings only clears that flag, because nothing is bound.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import com.chilisecurity.security.R;

public class TitleDescriptionBindingImpl extends TitleDescriptionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewIds = new SparseIntArray();

  static {
    // Indices 1 to 3 are the array slots mapBindings fills for these ids. Slot 0 is left for the
    // container read in the constructor, hence the array size of 4 passed below.
    viewIds.put(R.id.tvTitle, 1);
    viewIds.put(R.id.tvDescription, 2);
    viewIds.put(R.id.horizontalSeparator, 3);
  }

  private final LinearLayout container;
  /**
   * Starts non-zero so hasPendingBindings reports pending work before the first pass;
   * invalidateAll then sets it to 1.
   */
  private long dirtyFlags = -1;
  public TitleDescriptionBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIds));
  }
  private TitleDescriptionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The array is read as 3, 2, 1 because the parent constructor expects separator, description,
    // title, matching the slots set in viewIds.
    super(bindingComponent, root, 0
        , (View) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    // initialize
    this.container = (LinearLayout) bindings[0];
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
