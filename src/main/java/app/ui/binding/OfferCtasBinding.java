/*
 * Gives typed access to a LinearLayout section holding two buttons and two text views. There is no
 * inflate method here: bind takes an existing view, as IpmFragmentBinding.bind does for its ctas
 * section. It either returns all four views or throws naming the first one it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class OfferCtasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button monthlyCta;

  @NonNull
  public final TextView offerDetails;

  @NonNull
  public final TextView offerOldPrice;

  @NonNull
  public final Button yearlyCta;

  private OfferCtasBinding(@NonNull LinearLayout rootView, @NonNull Button monthlyCta,
      @NonNull TextView offerDetails, @NonNull TextView offerOldPrice, @NonNull Button yearlyCta) {
    this.rootView = rootView;
    this.monthlyCta = monthlyCta;
    this.offerDetails = offerDetails;
    this.offerOldPrice = offerOldPrice;
    this.yearlyCta = yearlyCta;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfferCtasBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the code after the labeled block knows which id failed.
    int id;
    missingId: {
      id = R.id.monthly_cta;
      // Searched below rootView only, in the order monthly, details, old price, yearly.
      Button monthlyCta = ViewBindings.findChildViewById(rootView, id);
      if (monthlyCta == null) {
        break missingId;
      }

      id = R.id.offer_details;
      TextView offerDetails = ViewBindings.findChildViewById(rootView, id);
      if (offerDetails == null) {
        break missingId;
      }

      id = R.id.offer_old_price;
      TextView offerOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (offerOldPrice == null) {
        break missingId;
      }

      id = R.id.yearly_cta;
      Button yearlyCta = ViewBindings.findChildViewById(rootView, id);
      if (yearlyCta == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another type makes this cast throw ClassCastException
      // even when all four children were found.
      return new OfferCtasBinding((LinearLayout) rootView, monthlyCta, offerDetails, offerOldPrice,
          yearlyCta);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
