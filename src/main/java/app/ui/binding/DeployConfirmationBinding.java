/*
 * Binds the fragment_deploy_confirmation layout, whose LinearLayout root holds two image views and
 * two buttons. inflate produces the tree and delegates to bind. bind fetches each child by id in a
 * fixed order and builds the holder only once all four are found; the first missing one aborts
 * with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DeployConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView centralPromoBanner;

  @NonNull
  public final ImageView deployCloseButton;

  @NonNull
  public final Button deployGotItButton;

  @NonNull
  public final Button deployOpenCentralButton;

  private DeployConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView centralPromoBanner, @NonNull ImageView deployCloseButton,
      @NonNull Button deployGotItButton, @NonNull Button deployOpenCentralButton) {
    this.rootView = rootView;
    this.centralPromoBanner = centralPromoBanner;
    this.deployCloseButton = deployCloseButton;
    this.deployGotItButton = deployGotItButton;
    this.deployOpenCentralButton = deployOpenCentralButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeployConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater size the root from parent's
    // layout params yet return the root itself. Attaching afterwards with addView keeps the
    // returned view equal to the binding root.
    View root = inflater.inflate(R.layout.fragment_deploy_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeployConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a single failure exit. Each failed lookup breaks out with id left
    // at the view it was seeking, so the lookups after it never run.
    missingId: {
      id = R.id.central_promo_banner_small;
      ImageView centralPromoBanner = (ImageView) ViewBindings.findChildViewById(rootView, R.id.central_promo_banner_small);
      if (centralPromoBanner == null) {
        break missingId;
      }

      id = R.id.deploy_close_btn;
      ImageView deployCloseButton = (ImageView) ViewBindings.findChildViewById(rootView, R.id.deploy_close_btn);
      if (deployCloseButton == null) {
        break missingId;
      }

      id = R.id.deploy_gotit;
      Button deployGotItButton = (Button) ViewBindings.findChildViewById(rootView, R.id.deploy_gotit);
      if (deployGotItButton == null) {
        break missingId;
      }

      id = R.id.deploy_open_central;
      Button deployOpenCentralButton = (Button) ViewBindings.findChildViewById(rootView, R.id.deploy_open_central);
      if (deployOpenCentralButton == null) {
        break missingId;
      }

      // The fields are final and set once here, so a binding always reflects the views that
      // existed when bind ran.
      return new DeployConfirmationBinding((LinearLayout) rootView, centralPromoBanner,
          deployCloseButton, deployGotItButton, deployOpenCentralButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
