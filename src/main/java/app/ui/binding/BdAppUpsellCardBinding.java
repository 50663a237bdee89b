/*
 * Gives typed access to the views of a card whose root is itself a CardView. inflate builds the
 * layout and hands the root to bind. bind looks up each required child by id, then either returns
 * a binding holding all of them or throws naming the first one it could not find. getRoot and
 * bdAppUpsellCard return the same view.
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

public final class BdAppUpsellCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView bdAppUpsellCard;

  @NonNull
  public final ImageView cardIcon;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView contentTvGhost;

  @NonNull
  public final Button installBtn;

  @NonNull
  public final Button learnMoreBtn;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleTv;

  private BdAppUpsellCardBinding(@NonNull CardView rootView, @NonNull CardView bdAppUpsellCard,
      @NonNull ImageView cardIcon, @NonNull TextView contentTv, @NonNull TextView contentTvGhost,
      @NonNull Button installBtn, @NonNull Button learnMoreBtn, @NonNull TextView subtitleTv,
      @NonNull ImageView titleIcon, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.bdAppUpsellCard = bdAppUpsellCard;
    this.cardIcon = cardIcon;
    this.contentTv = contentTv;
    this.contentTvGhost = contentTvGhost;
    this.installBtn = installBtn;
    this.learnMoreBtn = learnMoreBtn;
    this.subtitleTv = subtitleTv;
    this.titleIcon = titleIcon;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BdAppUpsellCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to it, but the inflater is told
    // not to attach; when attachToParent is true the root is added to parent by hand just below.
    View root = inflater.inflate(R.layout.card_upsell_bd_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BdAppUpsellCardBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, once a break leaves the labeled block, it still holds the id
    // of the view that was missing.
    int id;
    missingId: {
      // The root is the card itself, so it is cast rather than searched for by id; bind throws
      // ClassCastException if handed a view of another type.
      CardView cardView = (CardView) rootView;

      id = R.id.cardIcon;
      // findChildViewById looks only below rootView, and the lookups run in a fixed order, so the
      // first null stops all later ones.
      ImageView cardIcon = ViewBindings.findChildViewById(rootView, id);
      if (cardIcon == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.contentTvGhost;
      TextView contentTvGhost = ViewBindings.findChildViewById(rootView, id);
      if (contentTvGhost == null) {
        break missingId;
      }

      id = R.id.installBtn;
      Button installBtn = ViewBindings.findChildViewById(rootView, id);
      if (installBtn == null) {
        break missingId;
      }

      id = R.id.learnMoreBtn;
      Button learnMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreBtn == null) {
        break missingId;
      }

      id = R.id.subtitleTv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = R.id.titleIcon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      return new BdAppUpsellCardBinding((CardView) rootView, cardView, cardIcon, contentTv,
          contentTvGhost, installBtn, learnMoreBtn, subtitleTv, titleIcon, titleTv);
    }
    // Reached only through a break; the id is turned back into its resource name so the message
    // names the view, for example titleTv when that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
