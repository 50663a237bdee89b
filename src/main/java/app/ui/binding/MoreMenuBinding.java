package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the optional "more" menu include of activity_main. This app's activity_main has no
 * such include, so ActivityMainBinding leaves it null.
 */
public final class MoreMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private MoreMenuBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreMenuBinding bind(@NonNull View rootView) {
    return new MoreMenuBinding(rootView);
  }
}
