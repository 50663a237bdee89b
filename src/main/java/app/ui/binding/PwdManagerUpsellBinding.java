/*
 * Gives typed access to the views of the upsell overlay layout, rooted at a CoordinatorLayout.
 * inflate creates the view tree and delegates to bind. bind resolves each child id in a fixed
 * order, then either constructs the binding or throws a NullPointerException naming the first id
 * it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

/**
 * View binding for fragment_pwd_manager_upsell_overlay, rooted at a CoordinatorLayout. All thirteen
 * child views are required.
 */
public final class PwdManagerUpsellBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootLayout;

  @NonNull
  public final Button activateTrialButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final AppCompatTextView descriptionText;

  @NonNull
  public final ImageView gplayImage;

  @NonNull
  public final AppCompatTextView includedDescriptionText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AppCompatTextView stepOneText;

  @NonNull
  public final AppCompatTextView stepThreeText;

  @NonNull
  public final AppCompatTextView stepTwoText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout footer;

  /**
   * Only bind calls this private constructor, and only after every lookup has succeeded, so no
   * field is ever null.
   */
  private PwdManagerUpsellBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button activateTrial, @NonNull ImageView closeBtn,
      @NonNull AppCompatTextView description, @NonNull ImageView gplay,
      @NonNull AppCompatTextView includedDescription, @NonNull ProgressBar progress,
      @NonNull NestedScrollView scrollPwdManager, @NonNull AppCompatTextView stepOne,
      @NonNull AppCompatTextView stepThree, @NonNull AppCompatTextView stepTwo,
      @NonNull AppCompatTextView title, @NonNull LinearLayout content, @NonNull LinearLayout footer) {
    this.rootLayout = rootView;
    this.activateTrialButton = activateTrial;
    this.closeButton = closeBtn;
    this.descriptionText = description;
    this.gplayImage = gplay;
    this.includedDescriptionText = includedDescription;
    this.progressBar = progress;
    this.scrollView = scrollPwdManager;
    this.stepOneText = stepOne;
    this.stepThreeText = stepThree;
    this.stepTwoText = stepTwo;
    this.titleText = title;
    this.content = content;
    this.footer = footer;
  }

  /**
   * Returns the CoordinatorLayout the binding was built on, a narrower type than the View the
   * interface declares.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PwdManagerUpsellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params are applied; attaching happens next, and only
    // when asked for. With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_pwd_manager_upsell_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached, so a layout missing a required id
    // fails here.
    return bind(root);
  }

  @NonNull
  public static PwdManagerUpsellBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so after any break it holds the id that failed. Once one
    // view is missing, the later ids are not checked.
    missingId: {
      id = R.id.activate_trial;
      Button activateTrialButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (activateTrialButton == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView descriptionText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.gplay;
      ImageView gplayImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (gplayImage == null) {
        break missingId;
      }

      id = R.id.included_description;
      AppCompatTextView includedDescriptionText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (includedDescriptionText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollPwdManager;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.stepOne;
      AppCompatTextView stepOneText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepOneText == null) {
        break missingId;
      }

      id = R.id.stepThree;
      AppCompatTextView stepThreeText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepThreeText == null) {
        break missingId;
      }

      id = R.id.stepTwo;
      AppCompatTextView stepTwoText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepTwoText == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // content and footer are the last two lookups, so a layout lacking either one fails only
      // after the eleven earlier views have been found.
      id = R.id.content;
      LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when bind receives a view other than a
      // CoordinatorLayout.
      return new PwdManagerUpsellBinding((CoordinatorLayout) rootView, activateTrialButton,
          closeButton, descriptionText, gplayImage, includedDescriptionText, progressBar,
          scrollView, stepOneText, stepThreeText, stepTwoText, titleText, content, footer);
    }
    // The resource name goes into the message instead of the raw integer, so the missing view can
    // be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
