/*
 * Abstract data-binding base for an activation card with a title, icon, subtitle, content text and
 * two buttons. A concrete subclass passes the six views to the constructor, which stores them as
 * final fields. The protected card view model is left for the subclass to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.dashboard.card.CardViewModel;

public abstract class ActivateBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button activateBtn;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final Button notNowBtn;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleTv;

  /**
   * Despite its name, this holds a CardViewModel, not a text view. It stays null until something
   * assigns it.
   */
  protected CardViewModel reason1Tv;

  protected ActivateBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button activateBtn, TextView contentTv, Button notNowBtn, TextView subtitleTv,
      ImageView titleIcon, TextView titleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activateBtn = activateBtn;
    this.contentTv = contentTv;
    this.notNowBtn = notNowBtn;
    this.subtitleTv = subtitleTv;
    this.titleIcon = titleIcon;
    this.titleTv = titleTv;
  }
}
