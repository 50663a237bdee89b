/*
 * Abstract data-binding base for a banner layout: the superclass receives the binding component,
 * root and count of tracked observables, the four views are stored once as final fields, and the
 * protected mModel slot is left to subclasses, which implement setModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import banner.model.BannerModel;

/**
 * This class holds all the Views that are used in banner layout.
 */
public abstract class BannerBinding extends ViewDataBinding {

  // views
  public final ImageView bannerIcon;
  public final ConstraintLayout bannerLayout;
  public final ImageView bannerRightIcon;
  public final TextView bannerText;
  // variables
  protected BannerModel mModel;

  protected BannerBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView bannerIcon, ConstraintLayout bannerLayout, ImageView bannerRightIcon, TextView bannerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerIcon = bannerIcon;
    this.bannerLayout = bannerLayout;
    this.bannerRightIcon = bannerRightIcon;
    this.bannerText = bannerText;
  }

  /**
   * Sets model.
   *
   * @param viewModel the model
   */
  public abstract void setModel(BannerModel viewModel);

}
