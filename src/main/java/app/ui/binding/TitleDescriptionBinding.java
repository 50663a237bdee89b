/*
 * Abstract data-binding holder for a title, a description and a horizontal separator view. Its
 * constructor takes the separator, then the description, then the title, mapping the tv-prefixed
 * parameters onto shorter field names.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TitleDescriptionBinding extends ViewDataBinding {
  @NonNull
  public final View horizontalSeparator;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  protected TitleDescriptionBinding(Object bindingComponent, View root,
      int localFieldCount, View horizontalSeparator, TextView tvDescription, TextView tvTitle) {
    super(bindingComponent, root, localFieldCount);
    this.horizontalSeparator = horizontalSeparator;
    this.description = tvDescription;
    this.title = tvTitle;
  }
}
