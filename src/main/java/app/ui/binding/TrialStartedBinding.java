/*
 * Typed access to the seven views of the trial-started screen, rooted in a LinearLayout: two
 * spacers, a title and a description, an install button, a close image and a Lottie animation.
 * inflate builds fragment_ts_trial_started and passes its root to bind. bind requires every view
 * and otherwise throws with the missing id's resource name, so a returned binding never holds a
 * null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TrialStartedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Space bottomSpace;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final Button installNow;

  @NonNull
  public final ImageView startTsCloseBtn;

  @NonNull
  public final TextView title;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final LottieAnimationView tsTrialIll;

  private TrialStartedBinding(@NonNull LinearLayout rootView, @NonNull Space bottomSpace,
      @NonNull AppCompatTextView description, @NonNull Button installNow,
      @NonNull ImageView startTsCloseBtn, @NonNull TextView title, @NonNull Space topSpace,
      @NonNull LottieAnimationView tsTrialIll) {
    this.rootView = rootView;
    this.bottomSpace = bottomSpace;
    this.description = description;
    this.installNow = installNow;
    this.startTsCloseBtn = startTsCloseBtn;
    this.title = title;
    this.topSpace = topSpace;
    this.tsTrialIll = tsTrialIll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated unattached and added with addView only when attachToParent is true. If
   * that flag is true and parent is null, addView throws.
   */
  @NonNull
  public static TrialStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ts_trial_started, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in field order. Renaming an id in the layout without updating the matching
   * R.id here makes bind fail at runtime.
   */
  @NonNull
  public static TrialStartedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomSpace;
      Space bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.install_now;
      Button installNow = ViewBindings.findChildViewById(rootView, id);
      if (installNow == null) {
        break missingId;
      }

      id = R.id.start_ts_close_btn;
      ImageView startTsCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (startTsCloseBtn == null) {
        break missingId;
      }

      // R.id.title is a generic id, so the lookup takes the first view with it found under
      // rootView.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topSpace;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      id = R.id.ts_trial_ill;
      LottieAnimationView tsTrialIll = ViewBindings.findChildViewById(rootView, id);
      if (tsTrialIll == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast fails.
      return new TrialStartedBinding((LinearLayout) rootView, bottomSpace, description, installNow,
          startTsCloseBtn, title, topSpace, tsTrialIll);
    }
    // getResourceName resolves the failing id so the NullPointerException reports a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
