/*
 * Binds the upsell_banner layout, whose root FrameLayout is exposed both as getRoot() and as
 * offerBanner, and whose special offer TextView is the only view that must be found. inflate never
 * attaches during inflation; it adds the root to the parent afterwards when asked, then hands it
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UpsellBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView specialOffer;

  @NonNull
  public final FrameLayout offerBanner;

  /**
   * offerBms is stored as offerBanner; bind passes the root itself for it, so both fields refer to
   * the same FrameLayout.
   */
  private UpsellBannerBinding(@NonNull FrameLayout rootView,
                              @NonNull TextView specialOffer,
                              @NonNull FrameLayout offerBms) {
    this.rootView = rootView;
    this.specialOffer = specialOffer;
    this.offerBanner = offerBms;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpsellBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.upsell_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpsellBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the getSpecialOffer view is missing, the block is left early and a NullPointerException
      // names that id's resource.
      id = R.id.getSpecialOffer;
      TextView specialOffer = ViewBindings.findChildViewById(rootView, id);
      if (specialOffer == null) {
        break missingId;
      }
      FrameLayout offerBms = (FrameLayout) rootView;

      return new UpsellBannerBinding((FrameLayout) rootView, specialOffer, offerBms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
