/*
 * View binding for a support contact screen. It inflates a LinearLayout root holding an included
 * toolbar and an ObservableWebView. bind() wraps the include in its own ToolbarBinding and throws
 * a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantavia.security.support.ObservableWebView;
import com.chilisecurity.security.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SupportContactFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolbarBinding toolbarInclude;

  @NonNull
  public final ObservableWebView webView;

  private SupportContactFormBinding(@NonNull LinearLayout rootView,
      @NonNull ToolbarBinding toolbarInclude, @NonNull ObservableWebView webView) {
    this.rootView = rootView;
    this.toolbarInclude = toolbarInclude;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportContactFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_support_contact_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportContactFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbarInclude;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The include's root view is handed to ToolbarBinding.bind before the web view is looked up,
      // so a missing toolbar include is reported ahead of a missing webView.
      ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

      id = R.id.webView;
      ObservableWebView webView = (ObservableWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new SupportContactFormBinding((LinearLayout) rootView, binding_toolbarInclude,
          webView);
    }
    // id still holds the resource of the lookup that failed, which the message reports by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
