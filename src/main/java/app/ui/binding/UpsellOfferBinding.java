/*
 * Binds the upsell offer card layout, whose root is a CardView, exposing its header and content
 * texts, image and view-offer button. inflate builds the view tree and calls bind. bind looks each
 * view up and constructs the binding, or throws naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class UpsellOfferBinding implements ViewBinding {
  @NonNull
  private final CardView rootCard;

  @NonNull
  public final TextView offerContentText;

  @NonNull
  public final TextView offerHeaderText;

  @NonNull
  public final ImageView offerImage;

  @NonNull
  public final Button viewOfferButton;

  private UpsellOfferBinding(@NonNull CardView rootView, @NonNull TextView offerContentTextview,
      @NonNull TextView offerHeaderTextview, @NonNull ImageView offerImageview,
      @NonNull Button viewOfferButton) {
    this.rootCard = rootView;
    this.offerContentText = offerContentTextview;
    this.offerHeaderText = offerHeaderTextview;
    this.offerImage = offerImageview;
    this.viewOfferButton = viewOfferButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootCard;
  }

  @NonNull
  public static UpsellOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the parent's layout params apply. The view is added to
    // the parent only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.upsell_card_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpsellOfferBinding bind(@NonNull View rootView) {
    int id;
    // Each branch records its id first, so breaking out of this block carries the failing id to
    // the error below. All four views must be present for the block to return.
    missingId: {
      id = R.id.offer_content_textview;
      TextView offerContentTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offerContentTextview == null) {
        break missingId;
      }

      id = R.id.offer_header_textview;
      TextView offerHeaderTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offerHeaderTextview == null) {
        break missingId;
      }

      id = R.id.offer_imageview;
      ImageView offerImageview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (offerImageview == null) {
        break missingId;
      }

      id = R.id.view_offer_button;
      Button viewOfferButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (viewOfferButton == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException.
      return new UpsellOfferBinding((CardView) rootView, offerContentTextview, offerHeaderTextview,
          offerImageview, viewOfferButton);
    }
    // The id is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
