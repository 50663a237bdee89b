/*
 * Abstract data-binding base for a layout with a single exposed Lottie animation view. Subclasses
 * pass that view to the constructor and keep the bound screen view model in a protected field.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import adapters.BaseScreenViewModel;

import com.airbnb.lottie.LottieAnimationView;

public abstract class AvatarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView avatarImage;

  protected BaseScreenViewModel viewModel;

  protected AvatarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView avatarImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
  }
}
