/*
 * Binds a reports card footer made of a button, a text view and an included share card, whose own
 * binding is created here and exposed as a nested field. bind checks the views in order and
 * throws, naming the first missing id. inflate always inflates the footer layout unattached and
 * adds it to the parent only when asked, so a null parent with attachToParent true fails at
 * addView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReportsCardFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the included share card, which gives access to its child views through this object
   * instead of through separate fields.
   */
  @NonNull
  public final ShareCardBinding cardShareInFooter;

  @NonNull
  public final Button reportsFooterSeePrevious;

  @NonNull
  public final TextView reportsHeaderPrevReport;

  private ReportsCardFooterBinding(@NonNull LinearLayout rootView,
      @NonNull ShareCardBinding cardShareInFooter, @NonNull Button reportsFooterSeePrevious,
      @NonNull TextView reportsHeaderPrevReport) {
    this.rootView = rootView;
    this.cardShareInFooter = cardShareInFooter;
    this.reportsFooterSeePrevious = reportsFooterSeePrevious;
    this.reportsHeaderPrevReport = reportsHeaderPrevReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsCardFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reports_card_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsCardFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card_share_in_footer;
      View cardShareInFooter = ViewBindings.findChildViewById(rootView, id);
      if (cardShareInFooter == null) {
        break missingId;
      }
      // The included view is wrapped as soon as it is found, before the remaining lookups run.
      ShareCardBinding binding_cardShareInFooter = ShareCardBinding.bind(cardShareInFooter);

      id = R.id.reports_footer_see_previous;
      Button reportsFooterSeePrevious = ViewBindings.findChildViewById(rootView, id);
      if (reportsFooterSeePrevious == null) {
        break missingId;
      }

      id = R.id.reports_header_prev_report;
      TextView reportsHeaderPrevReport = ViewBindings.findChildViewById(rootView, id);
      if (reportsHeaderPrevReport == null) {
        break missingId;
      }

      // The cast requires the footer root to be a LinearLayout.
      return new ReportsCardFooterBinding((LinearLayout) rootView, binding_cardShareInFooter,
          reportsFooterSeePrevious, reportsHeaderPrevReport);
    }
    // Reached only through a break. The id recorded last names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
