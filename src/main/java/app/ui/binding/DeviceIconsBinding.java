/*
 * Abstract data-binding base holding four image views given by a subclass constructor and two
 * protected variables, typed CardActions and CardTextProvider, for the subclass to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.upsell2.CardActions;
import app.upsell2.CardTextProvider;

public abstract class DeviceIconsBinding extends ViewDataBinding {
  public final ImageView avTestIcon;

  public final ImageView icon3View;

  public final ImageView pcMagIcon;

  public final ImageView sharedIcon;

  protected CardActions secondaryAction;

  protected CardTextProvider primaryAction;

  /**
   * Root and local field count go to ViewDataBinding; the image views are stored unchanged.
   */
  protected DeviceIconsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView3, ImageView imgAvTest, ImageView imgPcMag, ImageView imgShared) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon3View = imageView3;
    this.avTestIcon = imgAvTest;
    this.pcMagIcon = imgPcMag;
    this.sharedIcon = imgShared;
  }
}
