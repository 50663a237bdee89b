/*
 * Holds typed references to the five required child views of the newsletter-off upsell layout,
 * whose root is a FrameLayout. Callers either use inflate, which creates the layout and then
 * delegates to bind, or give an existing root to bind directly. bind looks up every view and then
 * either builds the binding or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class NewsletterOffUpsellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button upsellButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView upsellImage;

  @NonNull
  public final TextView titleText;

  private NewsletterOffUpsellBinding(@NonNull FrameLayout rootView,
      @NonNull Button newsletterOffUpsellButton, @NonNull ImageView newsletterOffUpsellCloseButton,
      @NonNull TextView newsletterOffUpsellDescription, @NonNull ImageView newsletterOffUpsellImage,
      @NonNull TextView newsletterOffUpsellTitle) {
    this.rootView = rootView;
    this.upsellButton = newsletterOffUpsellButton;
    this.closeButton = newsletterOffUpsellCloseButton;
    this.descriptionText = newsletterOffUpsellDescription;
    this.upsellImage = newsletterOffUpsellImage;
    this.titleText = newsletterOffUpsellTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsletterOffUpsellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params without attaching
    // the view yet. Attaching happens below only when asked for, and a null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_newsletter_off_upsell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsletterOffUpsellBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this labeled block leaves id
    // holding the first missing view in this fixed order. The block returns only when all five
    // views are found.
    missingId: {
      id = R.id.newsletter_off_upsell_button;
      Button upsellButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (upsellButton == null) {
        break missingId;
      }

      id = R.id.newsletter_off_upsell_close_button;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.newsletter_off_upsell_description;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.newsletter_off_upsell_image;
      ImageView upsellImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (upsellImage == null) {
        break missingId;
      }

      id = R.id.newsletter_off_upsell_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed to bind is not a FrameLayout.
      return new NewsletterOffUpsellBinding((FrameLayout) rootView, upsellButton, closeButton,
          descriptionText, upsellImage, titleText);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
