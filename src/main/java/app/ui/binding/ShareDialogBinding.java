/*
 * Abstract data-binding base that holds two ImageView references and protected CardActions and
 * CardTextProvider fields for a subclass to fill and bind; the constructor only stores the views
 * and passes the rest to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.upsell2.CardActions;
import app.upsell2.CardTextProvider;

public abstract class ShareDialogBinding extends ViewDataBinding {
  public final ImageView imgAvTest;

  public final ImageView imgShared;

  protected CardActions actions;

  protected CardTextProvider model;

  protected ShareDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgAvTest, ImageView imgShared) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAvTest = imgAvTest;
    this.imgShared = imgShared;
  }
}
