/*
 * Gives typed access to a screen built from a scroll view, a header, several text views, two
 * animation views, layout containers and a nested section bound separately. inflate creates the
 * layout and passes its root to bind. bind looks up each view by id in a fixed order and throws
 * naming the first one missing. The nested section is kept as its own OfferCtasBinding rather than
 * as a view, so its buttons are reached through ctas.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.chilisecurity.security.R;

public final class IpmFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView content;

  /**
   * A nested binding rather than a view, created by OfferCtasBinding.bind from the view found
   * under the ctas id.
   */
  @NonNull
  public final OfferCtasBinding ctas;

  @NonNull
  public final LottieAnimationView dynamicIcon;

  @NonNull
  public final LinearLayout dynamicListing;

  @NonNull
  public final TextView dynamicText;

  @NonNull
  public final LinearLayout extra1;

  @NonNull
  public final TextView extra181;

  @NonNull
  public final TextView extra182;

  @NonNull
  public final TextView extra183;

  @NonNull
  public final CardView extra5;

  @NonNull
  public final FrameLayout extraLayout;

  @NonNull
  public final TextView header;

  @NonNull
  public final LottieAnimationView illustration;

  @NonNull
  public final ConstraintLayout ipmLayout;

  @NonNull
  public final TextView offerText;

  @NonNull
  public final TextView referenceText;

  @NonNull
  public final NestedScrollView scrollView;

  private IpmFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView content, @NonNull OfferCtasBinding ctas,
      @NonNull LottieAnimationView dynamicIcon, @NonNull LinearLayout dynamicListing,
      @NonNull TextView dynamicText, @NonNull LinearLayout extra1, @NonNull TextView extra181,
      @NonNull TextView extra182, @NonNull TextView extra183, @NonNull CardView extra5,
      @NonNull FrameLayout extraLayout, @NonNull TextView header,
      @NonNull LottieAnimationView illustration, @NonNull ConstraintLayout ipmLayout,
      @NonNull TextView offerText, @NonNull TextView referenceText,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.content = content;
    this.ctas = ctas;
    this.dynamicIcon = dynamicIcon;
    this.dynamicListing = dynamicListing;
    this.dynamicText = dynamicText;
    this.extra1 = extra1;
    this.extra181 = extra181;
    this.extra182 = extra182;
    this.extra183 = extra183;
    this.extra5 = extra5;
    this.extraLayout = extraLayout;
    this.header = header;
    this.illustration = illustration;
    this.ipmLayout = ipmLayout;
    this.offerText = offerText;
    this.referenceText = referenceText;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IpmFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params here; attaching is done by hand below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ipm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpmFragmentBinding bind(@NonNull View rootView) {
    // Each lookup assigns id first, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ctas;
      // Fetched as a plain View because it is only the root of the nested section; its children
      // are resolved by OfferCtasBinding.bind next.
      View ctas = ViewBindings.findChildViewById(rootView, id);
      if (ctas == null) {
        break missingId;
      }
      // If the section lacks one of its own views, that bind throws its own exception naming it,
      // and this method goes no further. Those ids are searched only within the ctas view, not the
      // whole screen.
      OfferCtasBinding binding_ctas = OfferCtasBinding.bind(ctas);

      id = R.id.dynamic_icon;
      LottieAnimationView dynamicIcon = ViewBindings.findChildViewById(rootView, id);
      if (dynamicIcon == null) {
        break missingId;
      }

      id = R.id.dynamic_listing;
      LinearLayout dynamicListing = ViewBindings.findChildViewById(rootView, id);
      if (dynamicListing == null) {
        break missingId;
      }

      id = R.id.dynamic_text;
      TextView dynamicText = ViewBindings.findChildViewById(rootView, id);
      if (dynamicText == null) {
        break missingId;
      }

      id = R.id.extra_1;
      LinearLayout extra1 = ViewBindings.findChildViewById(rootView, id);
      if (extra1 == null) {
        break missingId;
      }

      id = R.id.extra_1_8_1;
      // The three extra_1_8 text views are required like the rest; an absent one fails the whole
      // bind.
      TextView extra181 = ViewBindings.findChildViewById(rootView, id);
      if (extra181 == null) {
        break missingId;
      }

      id = R.id.extra_1_8_2;
      TextView extra182 = ViewBindings.findChildViewById(rootView, id);
      if (extra182 == null) {
        break missingId;
      }

      id = R.id.extra_1_8_3;
      TextView extra183 = ViewBindings.findChildViewById(rootView, id);
      if (extra183 == null) {
        break missingId;
      }

      id = R.id.extra_5;
      CardView extra5 = ViewBindings.findChildViewById(rootView, id);
      if (extra5 == null) {
        break missingId;
      }

      id = R.id.extra_layout;
      FrameLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.illustration;
      LottieAnimationView illustration = ViewBindings.findChildViewById(rootView, id);
      if (illustration == null) {
        break missingId;
      }

      // The root doubles as ipmLayout, so no id lookup is made for it; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout ipmLayout = (ConstraintLayout) rootView;

      id = R.id.offer_text;
      TextView offerText = ViewBindings.findChildViewById(rootView, id);
      if (offerText == null) {
        break missingId;
      }

      id = R.id.reference_text;
      TextView referenceText = ViewBindings.findChildViewById(rootView, id);
      if (referenceText == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      // Lookups stop at the first null. For example, if both header and scroll_view are missing,
      // only header is reported because it is checked first.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView for getRoot and once as ipmLayout.
      return new IpmFragmentBinding((ConstraintLayout) rootView, closeButton, content,
          binding_ctas, dynamicIcon, dynamicListing, dynamicText, extra1, extra181, extra182,
          extra183, extra5, extraLayout, header, illustration, ipmLayout, offerText, referenceText,
          scrollView);
    }
    // Turns the stored id into its resource name for the message; reached only through a break out
    // of the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
