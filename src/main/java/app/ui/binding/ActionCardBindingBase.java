/*
 * Abstract data-binding base that holds fifteen final references to the views of a scrolling
 * screen with an app bar, a collapsing toolbar and two action buttons, plus one protected view
 * model slot. A subclass looks the views up and passes them all to the constructor, which stores
 * each once, so they can't be reassigned afterwards.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import adapters.BaseScreenViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public abstract class ActionCardBindingBase extends ViewDataBinding {

  public final FrameLayout avatarContainer;

  public final Space avatarPlaceHolder;

  public final TextView btnFirstAction;

  public final Button btnSecondAction;

  public final LinearLayout btnsLayoutContainer;

  public final ConstraintLayout collapsingToolBarContainer;

  public final CoordinatorLayout dashboardScrollableContainer;

  public final AppBarLayout mainAppbar;

  public final CollapsingToolbarLayout mainCollapsing;

  public final NestedScrollView scrollContainer;

  public final TextView textView3;

  public final Space toolbarEquivalent;

  public final TextView toolbarTitle;

  public final Toolbar toolbarView;

  public final TextView webSecurityTextViewModule;

  /**
   * The field is protected so a subclass can keep the screen's view model here. This class only
   * declares it and never reads or writes it.
   */
  protected BaseScreenViewModel viewModelHolder;

  /**
   * Views arrive already resolved, in parameter order. Swapping two arguments of the same type,
   * such as the two Space or TextView parameters, compiles but wires the wrong view.
   */
  protected ActionCardBindingBase(Object bindingComponent, View root, int localFieldCount,
      FrameLayout avatarContainer, Space avatarPlaceHolder, TextView btnFirstAction,
      Button btnSecondAction, LinearLayout btnsLayoutContainer,
      ConstraintLayout collapsingToolBarContainer, CoordinatorLayout dashboardScrollableContainer,
      AppBarLayout mainAppbar, CollapsingToolbarLayout mainCollapsing,
      NestedScrollView scrollContainer, TextView textView3, Space toolbarEquivalent,
      TextView toolbarTitle, Toolbar toolbarView, TextView webSecurityTextViewModule) {
    // localFieldCount goes to ViewDataBinding, which sizes its table of observed local fields from
    // it.
    super(bindingComponent, root, localFieldCount);
    this.avatarContainer = avatarContainer;
    this.avatarPlaceHolder = avatarPlaceHolder;
    this.btnFirstAction = btnFirstAction;
    this.btnSecondAction = btnSecondAction;
    this.btnsLayoutContainer = btnsLayoutContainer;
    this.collapsingToolBarContainer = collapsingToolBarContainer;
    this.dashboardScrollableContainer = dashboardScrollableContainer;
    this.mainAppbar = mainAppbar;
    this.mainCollapsing = mainCollapsing;
    this.scrollContainer = scrollContainer;
    this.textView3 = textView3;
    this.toolbarEquivalent = toolbarEquivalent;
    this.toolbarTitle = toolbarTitle;
    this.toolbarView = toolbarView;
    this.webSecurityTextViewModule = webSecurityTextViewModule;
  }
}
