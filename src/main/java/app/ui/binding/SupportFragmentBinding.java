/*
 * View binding for the support list screen. It inflates a LinearLayout root with a RecyclerView
 * and an included toolbar, whose root is wrapped in a ToolbarBinding. bind() throws a
 * NullPointerException naming the first required id it can't find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chilisecurity.security.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SupportFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView supportRecyclerview;

  @NonNull
  public final ToolbarBinding toolbarInclude;

  private SupportFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView supportRecyclerview, @NonNull ToolbarBinding toolbarInclude) {
    this.rootView = rootView;
    this.supportRecyclerview = supportRecyclerview;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but the view is added only when attachToParent is true,
    // and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The RecyclerView is looked up first here, so if both views are missing,
      // support_recyclerview is the id reported.
      id = R.id.support_recyclerview;
      RecyclerView supportRecyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (supportRecyclerview == null) {
        break missingId;
      }

      id = R.id.toolbarInclude;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs only after the include has been found. It builds a binding for
      // the include's own subtree.
      ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

      return new SupportFragmentBinding((LinearLayout) rootView, supportRecyclerview,
          binding_toolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
