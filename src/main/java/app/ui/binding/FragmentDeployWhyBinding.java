package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding of fragment_deploy_why (the reasons to protect another device); DeployWhyBinding
 * writes its texts.
 */
public abstract class FragmentDeployWhyBinding extends ViewDataBinding {
  @NonNull
  public final Button deployWhyButton;

  @NonNull
  public final ImageView deployWhyCloseBtn;

  @NonNull
  public final TextView deployWhyDesc;

  @NonNull
  public final Guideline deployWhyGuidelineLeft;

  @NonNull
  public final Guideline deployWhyGuidelineRight;

  @NonNull
  public final TextView deployWhyNo5;

  @NonNull
  public final TextView deployWhyReason1;

  @NonNull
  public final TextView deployWhyReason2;

  @NonNull
  public final TextView deployWhyReason3;

  @NonNull
  public final TextView deployWhyReason4;

  @NonNull
  public final TextView deployWhyReason51;

  @NonNull
  public final TextView deployWhyReason52;

  @NonNull
  public final TextView deployWhyReason53;

  @NonNull
  public final TextView deployWhyTitle;

  @NonNull
  public final ImageView deployWhyTopDots;

  @NonNull
  public final ImageView deployWhyTopImage;

  protected FragmentDeployWhyBinding(Object bindingComponent, View root, int localFieldCount,
      Button deployWhyButton, ImageView deployWhyCloseBtn, TextView deployWhyDesc,
      Guideline deployWhyGuidelineLeft, Guideline deployWhyGuidelineRight, TextView deployWhyNo5,
      TextView deployWhyReason1, TextView deployWhyReason2, TextView deployWhyReason3,
      TextView deployWhyReason4, TextView deployWhyReason51, TextView deployWhyReason52,
      TextView deployWhyReason53, TextView deployWhyTitle, ImageView deployWhyTopDots,
      ImageView deployWhyTopImage) {
    super(bindingComponent, root, localFieldCount);
    this.deployWhyButton = deployWhyButton;
    this.deployWhyCloseBtn = deployWhyCloseBtn;
    this.deployWhyDesc = deployWhyDesc;
    this.deployWhyGuidelineLeft = deployWhyGuidelineLeft;
    this.deployWhyGuidelineRight = deployWhyGuidelineRight;
    this.deployWhyNo5 = deployWhyNo5;
    this.deployWhyReason1 = deployWhyReason1;
    this.deployWhyReason2 = deployWhyReason2;
    this.deployWhyReason3 = deployWhyReason3;
    this.deployWhyReason4 = deployWhyReason4;
    this.deployWhyReason51 = deployWhyReason51;
    this.deployWhyReason52 = deployWhyReason52;
    this.deployWhyReason53 = deployWhyReason53;
    this.deployWhyTitle = deployWhyTitle;
    this.deployWhyTopDots = deployWhyTopDots;
    this.deployWhyTopImage = deployWhyTopImage;
  }

  @NonNull
  public static FragmentDeployWhyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeployWhyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeployWhyBinding>inflateInternal(inflater, com.chilisecurity.security.R.layout.fragment_deploy_why, root, attachToRoot, component);
  }
}
