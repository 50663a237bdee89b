/*
 * Holds direct references to the eight views of the account privacy report card, which sit under a
 * LinearLayout root. inflate creates the layout and delegates to bind. bind looks up each id in a
 * fixed order and either returns a binding whose fields are all non-null or throws, naming the
 * first id it could not find. There are no observers or dirty flags; the fields are plain final
 * references set once.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class ReportsCardAccountPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView reportsApAccounts;

  @NonNull
  public final View reportsApBreachesDivider;

  @NonNull
  public final TextView reportsApBreachesFound;

  @NonNull
  public final TextView reportsApBreachesSolved;

  @NonNull
  public final View reportsApBreachesSolvedDivider;

  @NonNull
  public final Button reportsApEmptyCta;

  @NonNull
  public final TextView reportsApEmptyDesc;

  @NonNull
  public final TextView reportsCardTitle;

  private ReportsCardAccountPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView reportsApAccounts, @NonNull View reportsApBreachesDivider,
      @NonNull TextView reportsApBreachesFound, @NonNull TextView reportsApBreachesSolved,
      @NonNull View reportsApBreachesSolvedDivider, @NonNull Button reportsApEmptyCta,
      @NonNull TextView reportsApEmptyDesc, @NonNull TextView reportsCardTitle) {
    this.rootView = rootView;
    this.reportsApAccounts = reportsApAccounts;
    this.reportsApBreachesDivider = reportsApBreachesDivider;
    this.reportsApBreachesFound = reportsApBreachesFound;
    this.reportsApBreachesSolved = reportsApBreachesSolved;
    this.reportsApBreachesSolvedDivider = reportsApBreachesSolvedDivider;
    this.reportsApEmptyCta = reportsApEmptyCta;
    this.reportsApEmptyDesc = reportsApEmptyDesc;
    this.reportsCardTitle = reportsCardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsCardAccountPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout params for the root; the view is attached only
    // when attachToParent is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.reports_card_account_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws NullPointerException if the inflated layout lacks any required view.
    return bind(root);
  }

  @NonNull
  public static ReportsCardAccountPrivacyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the id that failed, and
    // reaching the return means all eight views were found.
    missingId: {
      id = R.id.reports_ap_accounts;
      // findChildViewById searches the views below rootView and returns null when the id is
      // absent.
      TextView reportsApAccounts = ViewBindings.findChildViewById(rootView, id);
      if (reportsApAccounts == null) {
        break missingId;
      }

      id = R.id.reports_ap_breaches_divider;
      View reportsApBreachesDivider = ViewBindings.findChildViewById(rootView, id);
      if (reportsApBreachesDivider == null) {
        break missingId;
      }

      id = R.id.reports_ap_breaches_found;
      TextView reportsApBreachesFound = ViewBindings.findChildViewById(rootView, id);
      if (reportsApBreachesFound == null) {
        break missingId;
      }

      id = R.id.reports_ap_breaches_solved;
      TextView reportsApBreachesSolved = ViewBindings.findChildViewById(rootView, id);
      if (reportsApBreachesSolved == null) {
        break missingId;
      }

      id = R.id.reports_ap_breaches_solved_divider;
      View reportsApBreachesSolvedDivider = ViewBindings.findChildViewById(rootView, id);
      if (reportsApBreachesSolvedDivider == null) {
        break missingId;
      }

      id = R.id.reports_ap_empty_cta;
      Button reportsApEmptyCta = ViewBindings.findChildViewById(rootView, id);
      if (reportsApEmptyCta == null) {
        break missingId;
      }

      id = R.id.reports_ap_empty_desc;
      TextView reportsApEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (reportsApEmptyDesc == null) {
        break missingId;
      }

      id = R.id.reports_card_title;
      TextView reportsCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (reportsCardTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root throws
      // ClassCastException here.
      return new ReportsCardAccountPrivacyBinding((LinearLayout) rootView, reportsApAccounts,
          reportsApBreachesDivider, reportsApBreachesFound, reportsApBreachesSolved,
          reportsApBreachesSolvedDivider, reportsApEmptyCta, reportsApEmptyDesc, reportsCardTitle);
    }
    // Reached only through a break; getResourceName turns the failing id into its full resource
    // name (package, type and entry) for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
