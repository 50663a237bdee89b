/*
 * Abstract data-binding base for one account row. A concrete subclass passes six non-null views to
 * the constructor, which stores them as final fields. The two protected variable slots hold what
 * the subclass binds into those views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.accountprivacy.AccountClickListener;
import app.accountprivacy.AccountItemViewModel;

public abstract class AccountItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final View horizontalSeparator;

  @NonNull
  public final ImageView imageviewAccountsStatus;

  @NonNull
  public final TextView itemEmail;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final ImageView navigateView;

  @NonNull
  public final TextView textView2;

  /**
   * Despite its name, this slot is typed as the click listener. The view-model type is held in
   * itemViewHelper below.
   */
  protected AccountClickListener itemViewModel;

  protected AccountItemViewModel itemViewHelper;

  protected AccountItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View horizontalSeparator, ImageView imageviewAccountsStatus, TextView itemEmail,
      TextView itemStatus, ImageView navigateView, TextView textView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.horizontalSeparator = horizontalSeparator;
    this.imageviewAccountsStatus = imageviewAccountsStatus;
    this.itemEmail = itemEmail;
    this.itemStatus = itemStatus;
    this.navigateView = navigateView;
    this.textView2 = textView2;
  }
}
