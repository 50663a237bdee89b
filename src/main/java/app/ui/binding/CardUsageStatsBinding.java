/*
 * Abstract data-binding base for the card_usage_stats layout. It keeps final references to the
 * card's views, supplied once through the constructor, and a protected UsageStatsViewModel field
 * for the subclass that implements setViewModel. The static bind methods attach a binding to an
 * already inflated view of that layout through the library's lookup from layout id to binding
 * class.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import app.usagestats.UsageStatsViewModel;

public abstract class CardUsageStatsBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Barrier positions itself against the furthest edge of the views it
   * references and draws nothing.
   */
  public final Barrier statsCardBarrier;

  public final ImageView statsCardCloseButton;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so this group and
   * statsCardDataGroup each show or hide a set of views at once.
   */
  public final Group statsCardConfirmationGroup;

  public final TextView statsCardCounter;

  public final Group statsCardDataGroup;

  public final TextView statsCardDescription;

  public final LottieAnimationView statsCardImage;

  public final Button statsCardNoButton;

  public final TextView statsCardOnDemandCounter;

  public final ImageView statsCardOnDemandImage;

  public final LinearLayout statsCardOnDemandLayout;

  public final TextView statsCardOnDemandText;

  public final TextView statsCardOnInstallCounter;

  public final ImageView statsCardOnInstallImage;

  public final LinearLayout statsCardOnInstallLayout;

  public final TextView statsCardOnInstallText;

  public final View statsCardSeparator;

  /**
   * A Guideline is an invisible positioning line, not content.
   */
  public final Guideline statsCardVerticalGuideline;

  public final Button statsCardYesButton;

  public final Button statsCompleteReportBtn;

  protected UsageStatsViewModel viewModel;

  protected CardUsageStatsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier statsCardBarrier, ImageView statsCardCloseButton, Group statsCardConfirmationGroup,
      TextView statsCardCounter, Group statsCardDataGroup, TextView statsCardDescription,
      LottieAnimationView statsCardImage, Button statsCardNoButton, TextView statsCardOnDemandCounter,
      ImageView statsCardOnDemandImage, LinearLayout statsCardOnDemandLayout,
      TextView statsCardOnDemandText, TextView statsCardOnInstallCounter,
      ImageView statsCardOnInstallImage, LinearLayout statsCardOnInstallLayout,
      TextView statsCardOnInstallText, View statsCardSeparator, Guideline statsCardVerticalGuideline,
      Button statsCardYesButton, Button statsCompleteReportBtn) {
    // _localFieldCount sizes the table of observed fields that ViewDataBinding keeps for the
    // subclass's expressions.
    super(_bindingComponent, _root, _localFieldCount);
    this.statsCardBarrier = statsCardBarrier;
    this.statsCardCloseButton = statsCardCloseButton;
    this.statsCardConfirmationGroup = statsCardConfirmationGroup;
    this.statsCardCounter = statsCardCounter;
    this.statsCardDataGroup = statsCardDataGroup;
    this.statsCardDescription = statsCardDescription;
    this.statsCardImage = statsCardImage;
    this.statsCardNoButton = statsCardNoButton;
    this.statsCardOnDemandCounter = statsCardOnDemandCounter;
    this.statsCardOnDemandImage = statsCardOnDemandImage;
    this.statsCardOnDemandLayout = statsCardOnDemandLayout;
    this.statsCardOnDemandText = statsCardOnDemandText;
    this.statsCardOnInstallCounter = statsCardOnInstallCounter;
    this.statsCardOnInstallImage = statsCardOnInstallImage;
    this.statsCardOnInstallLayout = statsCardOnInstallLayout;
    this.statsCardOnInstallText = statsCardOnInstallText;
    this.statsCardSeparator = statsCardSeparator;
    this.statsCardVerticalGuideline = statsCardVerticalGuideline;
    this.statsCardYesButton = statsCardYesButton;
    this.statsCompleteReportBtn = statsCompleteReportBtn;
  }

  public abstract void setViewModel(UsageStatsViewModel viewModel);

  public static CardUsageStatsBinding bind(View view) {
      // Uses the process-wide default DataBindingComponent, which is null unless one has been set.
      return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CardUsageStatsBinding bind(View view,
                                      Object _bindingComponent) {
      // The layout id selects which binding class the library creates; the cast relies on that
      // class extending this one.
      return (CardUsageStatsBinding) ViewDataBinding.bind(_bindingComponent, view, com.chilisecurity.security.R.layout.card_usage_stats);
  }
}
