/*
 * Holds typed references to the views of the fragment_ipm_referral layout, with no binding
 * expressions. inflate builds the view tree and hands it to bind. bind finds each required child
 * by id, binds the included ctas layout through OfferCtasBinding, and fails on the first id it
 * cannot find. All fields are final and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentIpmReferralBinding implements ViewBinding {
  /**
   * The layout's root view; ipmLayout refers to the same object.
   */
  private final ConstraintLayout rootView;

  public final ImageView closeButton;

  /**
   * Binding of the included layout found under id ctas, not a View itself.
   */
  public final OfferCtasBinding ctas;

  public final LinearLayout extra1;

  public final CardView extraDesc;

  public final FrameLayout extraLayout;

  public final TextView firstFeature;

  public final TextView fourthFeature;

  public final TextView header;

  public final LottieAnimationView illustration;

  public final ConstraintLayout ipmLayout;

  public final TextView offerText;

  public final NestedScrollView scrollView;

  public final TextView secondFeature;

  public final TextView thirdFeature;

  private FragmentIpmReferralBinding(ConstraintLayout rootView,
      ImageView closeButton, OfferCtasBinding ctas,
      LinearLayout extra1, CardView extraDesc, FrameLayout extraLayout,
      TextView firstFeature, TextView fourthFeature, TextView header,
      LottieAnimationView illustration, ConstraintLayout ipmLayout,
      TextView offerText, NestedScrollView scrollView,
      TextView secondFeature, TextView thirdFeature) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.ctas = ctas;
    this.extra1 = extra1;
    this.extraDesc = extraDesc;
    this.extraLayout = extraLayout;
    this.firstFeature = firstFeature;
    this.fourthFeature = fourthFeature;
    this.header = header;
    this.illustration = illustration;
    this.ipmLayout = ipmLayout;
    this.offerText = offerText;
    this.scrollView = scrollView;
    this.secondFeature = secondFeature;
    this.thirdFeature = thirdFeature;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentIpmReferralBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params from it; the root is
    // then added by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ipm_referral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any NullPointerException from a missing view in bind reaches the caller of inflate
    // unchanged.
    return bind(root);
  }

  public static FragmentIpmReferralBinding bind(View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // Labeled block: any null lookup breaks out to the throw below and skips the constructor. id
    // is assigned before each lookup, so after a break it holds the id of the view that was
    // missing.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ctas;
      // Looked up as a plain View because it is the root of an included layout, then wrapped by
      // OfferCtasBinding.bind.
      View ctas = ViewBindings.findChildViewById(rootView, id);
      if (ctas == null) {
        break missingId;
      }
      OfferCtasBinding binding_ctas = OfferCtasBinding.bind(ctas);

      id = R.id.extra_1;
      LinearLayout extra1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (extra1 == null) {
        break missingId;
      }

      id = R.id.extra_desc;
      CardView extraDesc = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (extraDesc == null) {
        break missingId;
      }

      id = R.id.extra_layout;
      FrameLayout extraLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.firstFeature;
      TextView firstFeature = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstFeature == null) {
        break missingId;
      }

      id = R.id.fourthFeature;
      TextView fourthFeature = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fourthFeature == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.illustration;
      LottieAnimationView illustration = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (illustration == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, so the root's own id cannot be found that
      // way; the root itself serves as ipmLayout.
      ConstraintLayout ipmLayout = (ConstraintLayout) rootView;

      id = R.id.offer_text;
      TextView offerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offerText == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondFeature;
      TextView secondFeature = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondFeature == null) {
        break missingId;
      }

      id = R.id.thirdFeature;
      TextView thirdFeature = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdFeature == null) {
        break missingId;
      }

      // Every argument here passed its null check; the same root object is passed both as rootView
      // and as ipmLayout.
      return new FragmentIpmReferralBinding((ConstraintLayout) rootView, closeButton,
          binding_ctas, extra1, extraDesc, extraLayout, firstFeature, fourthFeature, header,
          illustration, ipmLayout, offerText, scrollView, secondFeature, thirdFeature);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
