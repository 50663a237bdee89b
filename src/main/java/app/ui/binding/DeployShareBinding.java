/*
 * Declares the data-binding holder for the deploy share screen: nine child views plus a
 * DeployViewModel slot that a concrete subclass fills through setViewModel. Both inflate overloads
 * funnel into ViewDataBinding.inflateInternal with fragment_deploy_share. That call builds the
 * tree and returns the binding instance the data binding library maps to that layout, which is
 * cast here to this type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.deploy.DeployViewModel;

public abstract class DeployShareBinding extends ViewDataBinding {
  @NonNull
  public final Space bottomSpace;

  @NonNull
  public final ImageView deployCloseButton;

  @NonNull
  public final Button deployShareButton;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView linkValidity;

  @NonNull
  public final TextView stepOne;

  @NonNull
  public final TextView stepTwo;

  @NonNull
  public final TextView title;

  @NonNull
  public final Space topSpace;

  protected DeployViewModel viewModel;

  protected DeployShareBinding(Object bindingComponent, View root,
      int localFieldCount, Space bottomSpace, ImageView deployCloseBtn, Button deployShareBtn,
      TextView link, TextView linkValidity, TextView stepOne, TextView stepTwo, TextView title,
      Space topSpace) {
    // localFieldCount tells the base class how many observable fields to track for this layout.
    super(bindingComponent, root, localFieldCount);
    this.bottomSpace = bottomSpace;
    this.deployCloseButton = deployCloseBtn;
    this.deployShareButton = deployShareBtn;
    this.link = link;
    this.linkValidity = linkValidity;
    this.stepOne = stepOne;
    this.stepTwo = stepTwo;
    this.title = title;
    this.topSpace = topSpace;
  }

  public abstract void setViewModel(@Nullable DeployViewModel viewModel);

  @NonNull
  public static DeployShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the default DataBindingComponent set through DataBindingUtil, which may be null when
    // none was installed.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeployShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (DeployShareBinding) ViewDataBinding.inflateInternal(inflater, com.chilisecurity.security.R.layout.fragment_deploy_share, parent, attachToParent, component);
  }
}
