/*
 * Binds the reports_card_wp_empty layout: a LinearLayout root with one button and three text
 * views. inflate builds the tree and calls bind, which fetches the button first and then the three
 * texts, each by id. It returns the holder only when every one is present; otherwise it throws a
 * NullPointerException naming the first id not found.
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

public final class WpEmptyCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button emptyButton;

  @NonNull
  public final TextView emptyCardTitle;

  @NonNull
  public final TextView emptyDesc;

  @NonNull
  public final TextView emptyTitle;

  private WpEmptyCardBinding(@NonNull LinearLayout rootView, @NonNull Button emptyButton,
      @NonNull TextView emptyCardTitle, @NonNull TextView emptyDesc,
      @NonNull TextView emptyTitle) {
    this.rootView = rootView;
    this.emptyButton = emptyButton;
    this.emptyCardTitle = emptyCardTitle;
    this.emptyDesc = emptyDesc;
    this.emptyTitle = emptyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpEmptyCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the return value equal to the layout root that bind casts to
    // LinearLayout. parent must be non-null when attachToParent is true because of the addView
    // call.
    View root = inflater.inflate(R.layout.reports_card_wp_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpEmptyCardBinding bind(@NonNull View rootView) {
    // If, for example, the button and reports_wp_empty_card_title resolve but
    // reports_wp_empty_desc does not, the break leaves id at R.id.reports_wp_empty_desc and
    // emptyTitle is never looked up.
    int id;
    missingId: {
      id = R.id.reports_wp_empty_btn;
      Button emptyButton = (Button) ViewBindings.findChildViewById(rootView, R.id.reports_wp_empty_btn);
      if (emptyButton == null) {
        break missingId;
      }

      id = R.id.reports_wp_empty_card_title;
      TextView emptyCardTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_wp_empty_card_title);
      if (emptyCardTitle == null) {
        break missingId;
      }

      id = R.id.reports_wp_empty_desc;
      TextView emptyDesc = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_wp_empty_desc);
      if (emptyDesc == null) {
        break missingId;
      }

      id = R.id.reports_wp_empty_title;
      TextView emptyTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_wp_empty_title);
      if (emptyTitle == null) {
        break missingId;
      }

      return new WpEmptyCardBinding((LinearLayout) rootView, emptyButton, emptyCardTitle, emptyDesc,
          emptyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
