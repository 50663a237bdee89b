/*
 * Binds the card_deploy layout. inflate creates the view tree and passes its root to bind, which
 * resolves two text views, the negative and positive buttons and a progress bar under a CardView
 * root. Binding is all-or-nothing: a caller either gets every field non-null or a
 * NullPointerException naming the first id that was absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardDeployBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView deployDesc;

  @NonNull
  public final TextView deployLink;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final ProgressBar progress;

  private CardDeployBinding(@NonNull CardView rootView, @NonNull TextView deployDesc,
      @NonNull TextView deployLink, @NonNull Button negativeButton, @NonNull Button positiveButton,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.deployDesc = deployDesc;
    this.deployLink = deployLink;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.progress = progress;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardDeployBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_deploy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDeployBinding bind(@NonNull View rootView) {
    // id always holds the resource id being searched, so when a lookup breaks out of the block the
    // message below names that view. For example, with the description and link present but
    // negativeBtn absent, id is still R.id.negativeBtn at the break.
    int id;
    missingId: {
      id = R.id.card_deploy_desc;
      TextView deployDesc = (TextView) ViewBindings.findChildViewById(rootView, R.id.card_deploy_desc);
      if (deployDesc == null) {
        break missingId;
      }

      id = R.id.card_deploy_link;
      TextView deployLink = (TextView) ViewBindings.findChildViewById(rootView, R.id.card_deploy_link);
      if (deployLink == null) {
        break missingId;
      }

      id = R.id.negativeBtn;
      Button negativeButton = (Button) ViewBindings.findChildViewById(rootView, R.id.negativeBtn);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveBtn;
      Button positiveButton = (Button) ViewBindings.findChildViewById(rootView, R.id.positiveBtn);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
      if (progress == null) {
        break missingId;
      }

      // Casting rootView to CardView throws ClassCastException, not the missing-view error, if
      // bind is given a view of another type. The same holds for each widget cast above.
      return new CardDeployBinding((CardView) rootView, deployDesc, deployLink, negativeButton,
          positiveButton, progress);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
