package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the account_info layout included at the top of activity_main: its root is the only
 * view, and clicking it opens the account info screen.
 */
public final class AccountInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private AccountInfoBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountInfoBinding bind(@NonNull View rootView) {
    return new AccountInfoBinding(rootView);
  }
}
