/*
 * Abstract data-binding base for the subscription screen. It keeps final references to the
 * screen's buttons, images, title, scroll container, card and barrier, plus a protected
 * OnboardingPresenter slot for the bound variable.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import onboarding2.OnboardingPresenter;

public abstract class SubscriptionFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button activatePromoButton;

  @NonNull
  public final TextView centralLoginSubscriptionDays;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final Barrier stepsBarrier;

  @NonNull
  public final ConstraintLayout subscriptionCard;

  @NonNull
  public final TextView titleText;

  /**
   * Left null by this class, which neither sets nor reads it.
   */
  protected OnboardingPresenter viewModel;

  protected SubscriptionFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNext, Button cardPromoActivateBtn, TextView centralLoginSubscriptionDays,
      ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imgIllustration,
      RelativeLayout relativeLayout, ScrollView scrollView, Barrier stepsBarrier,
      ConstraintLayout subscriptionCard, TextView tvTitle) {
    // The superclass receives the root and the number of observable fields the subclass tracks.
    // The views are then stored under new names; for example, imageView4, imageView5 and
    // imageView6 become firstImage, secondImage and thirdImage.
    super(_bindingComponent, _root, _localFieldCount);
    this.nextButton = btnNext;
    this.activatePromoButton = cardPromoActivateBtn;
    this.centralLoginSubscriptionDays = centralLoginSubscriptionDays;
    this.firstImage = imageView4;
    this.secondImage = imageView5;
    this.thirdImage = imageView6;
    this.illustrationImage = imgIllustration;
    this.contentLayout = relativeLayout;
    this.scrollContainer = scrollView;
    this.stepsBarrier = stepsBarrier;
    this.subscriptionCard = subscriptionCard;
    this.titleText = tvTitle;
  }
}
