/*
 * Binds the views of the card_share layout to typed fields. inflate inflates the layout detached,
 * attaches it to the parent only when asked, and hands the root to bind. bind looks up each
 * required child and throws if one is absent. The root card itself also serves as the shareCard
 * field.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;

import com.chilisecurity.security.R;

public final class ShareCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final Barrier contentBarrier;

  @NonNull
  public final CardView shareCard;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleTv;

  private ShareCardBinding(@NonNull CardView rootView, @NonNull Button btnDismiss,
      @NonNull Button btnShare, @NonNull Barrier contentBarrier, @NonNull CardView shareCard,
      @NonNull TextView subtitleTv, @NonNull ImageView titleIcon, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnShare = btnShare;
    this.contentBarrier = contentBarrier;
    this.shareCard = shareCard;
    this.subtitleTv = subtitleTv;
    this.titleIcon = titleIcon;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Returns the inflated card, which is the same object as shareCard.
    return rootView;
  }

  @NonNull
  public static ShareCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card itself rather than the parent;
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.card_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareCardBinding bind(@NonNull View rootView) {
    // Looks up every required child; the id of the first missing one is reported.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the missing view's id: if btnShare
      // is absent, the message names btnShare rather than btnDismiss.
      id = R.id.btnDismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.contentBarrier;
      Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contentBarrier == null) {
        break missingId;
      }

      // shareCard is the root itself, not a child lookup; a root that is not a CardView fails this
      // cast with ClassCastException.
      CardView shareCard = (CardView) rootView;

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

      return new ShareCardBinding((CardView) rootView, btnDismiss, btnShare, contentBarrier,
          shareCard, subtitleTv, titleIcon, titleTv);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
