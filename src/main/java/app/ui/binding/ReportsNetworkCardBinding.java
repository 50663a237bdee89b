/*
 * Binds the reports_card_network layout, a ConstraintLayout card with a title and two text views.
 * inflate creates the tree and defers to bind. bind looks up the three texts by id in order and
 * returns a holder only when all are present; otherwise it throws a NullPointerException that
 * names the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReportsNetworkCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView networkDescription;

  @NonNull
  public final TextView networkUnsecured;

  private ReportsNetworkCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cardTitle, @NonNull TextView networkDescription,
      @NonNull TextView networkUnsecured) {
    this.rootView = rootView;
    this.cardTitle = cardTitle;
    this.networkDescription = networkDescription;
    this.networkUnsecured = networkUnsecured;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsNetworkCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The root is inflated detached and, when
    // attaching, added to parent afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.reports_card_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsNetworkCardBinding bind(@NonNull View rootView) {
    // For example, if reports_card_title and reports_network_des exist but
    // reports_network_unsecured does not, id is R.id.reports_network_unsecured when the break
    // leaves the block, and that name appears in the exception.
    int id;
    missingId: {
      id = R.id.reports_card_title;
      TextView cardTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_card_title);
      if (cardTitle == null) {
        break missingId;
      }

      id = R.id.reports_network_des;
      TextView networkDescription = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_network_des);
      if (networkDescription == null) {
        break missingId;
      }

      id = R.id.reports_network_unsecured;
      TextView networkUnsecured = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_network_unsecured);
      if (networkUnsecured == null) {
        break missingId;
      }

      return new ReportsNetworkCardBinding((ConstraintLayout) rootView, cardTitle,
          networkDescription, networkUnsecured);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
