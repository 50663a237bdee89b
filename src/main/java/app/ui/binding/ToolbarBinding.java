/*
 * View binding for a toolbar layout whose root is itself the Toolbar. bind casts the root, looks
 * up the icon and title below it, and throws NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarIcon;

  @NonNull
  public final TextView toolbarTitleTv;

  private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarIcon, @NonNull TextView toolbarTitleTv) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarIcon = toolbarIcon;
    this.toolbarTitleTv = toolbarTitleTv;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // The root must be a Toolbar or this cast throws ClassCastException. The same object serves as
    // both rootView and the toolbar field.
    Toolbar toolbar = (Toolbar) rootView;

    ImageView toolbarIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.toolbarIcon);
    if (toolbarIcon == null) {
      // Resolves the numeric ID to its resource name, so the exception names the missing view.
      String missingId = rootView.getResources().getResourceName(R.id.toolbarIcon);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView toolbarTitleTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.toolbarTitleTv);
    if (toolbarTitleTv == null) {
      String missingId = rootView.getResources().getResourceName(R.id.toolbarTitleTv);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The same Toolbar is passed twice, so getRoot() and the toolbar field are identical.
    return new ToolbarBinding(toolbar, toolbar, toolbarIcon, toolbarTitleTv);
  }
}
