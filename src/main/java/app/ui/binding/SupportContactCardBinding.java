/*
 * Gives typed access to a support card laid out as a LinearLayout. It holds a heading, a CardView
 * and two parallel entries, each made of an image, a title, a description and a button. inflate
 * creates the layout and hands the root to bind. bind finds the ten required descendants by id in
 * a fixed order and either returns them all or throws naming the first one it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class SupportContactCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cardSupportTitle;

  @NonNull
  public final CardView supportAskCommunityCard;

  @NonNull
  public final Button supportBtnAskCommunity;

  @NonNull
  public final Button supportBtnContact;

  @NonNull
  public final TextView supportDescAskCommunity;

  @NonNull
  public final TextView supportDescContact;

  @NonNull
  public final ImageView supportImgAskCommunity;

  @NonNull
  public final ImageView supportImgContact;

  @NonNull
  public final TextView supportTitleAskCommunity;

  @NonNull
  public final TextView supportTitleContact;

  private SupportContactCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cardSupportTitle, @NonNull CardView supportAskCommunityCard,
      @NonNull Button supportBtnAskCommunity, @NonNull Button supportBtnContact,
      @NonNull TextView supportDescAskCommunity, @NonNull TextView supportDescContact,
      @NonNull ImageView supportImgAskCommunity, @NonNull ImageView supportImgContact,
      @NonNull TextView supportTitleAskCommunity, @NonNull TextView supportTitleContact) {
    this.rootView = rootView;
    this.cardSupportTitle = cardSupportTitle;
    this.supportAskCommunityCard = supportAskCommunityCard;
    this.supportBtnAskCommunity = supportBtnAskCommunity;
    this.supportBtnContact = supportBtnContact;
    this.supportDescAskCommunity = supportDescAskCommunity;
    this.supportDescContact = supportDescContact;
    this.supportImgAskCommunity = supportImgAskCommunity;
    this.supportImgContact = supportImgContact;
    this.supportTitleAskCommunity = supportTitleAskCommunity;
    this.supportTitleContact = supportTitleContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportContactCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so the root gets matching layout params; attaching
    // is deferred, and when attachToParent is true the root is added to parent before bind runs.
    View root = inflater.inflate(R.layout.card_support_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view still throws even though the root was
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static SupportContactCardBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; each lookup sets it first, so when a break leaves the labeled
    // block it still names the absent view.
    int id;
    missingId: {
      id = R.id.card_support_title;
      // findChildViewById searches only the descendants of rootView, not the root itself, so each
      // of these views has to sit inside the card layout.
      TextView cardSupportTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSupportTitle == null) {
        break missingId;
      }

      id = R.id.support_ask_community_card;
      // The CardView is a required descendant like the rest, looked up by id rather than being the
      // root.
      CardView supportAskCommunityCard = ViewBindings.findChildViewById(rootView, id);
      if (supportAskCommunityCard == null) {
        break missingId;
      }

      id = R.id.support_btn_ask_community;
      Button supportBtnAskCommunity = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnAskCommunity == null) {
        break missingId;
      }

      id = R.id.support_btn_contact;
      Button supportBtnContact = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnContact == null) {
        break missingId;
      }

      id = R.id.support_desc_ask_community;
      TextView supportDescAskCommunity = ViewBindings.findChildViewById(rootView, id);
      if (supportDescAskCommunity == null) {
        break missingId;
      }

      id = R.id.support_desc_contact;
      TextView supportDescContact = ViewBindings.findChildViewById(rootView, id);
      if (supportDescContact == null) {
        break missingId;
      }

      id = R.id.support_img_ask_community;
      ImageView supportImgAskCommunity = ViewBindings.findChildViewById(rootView, id);
      if (supportImgAskCommunity == null) {
        break missingId;
      }

      id = R.id.support_img_contact;
      ImageView supportImgContact = ViewBindings.findChildViewById(rootView, id);
      if (supportImgContact == null) {
        break missingId;
      }

      id = R.id.support_title_ask_community;
      TextView supportTitleAskCommunity = ViewBindings.findChildViewById(rootView, id);
      if (supportTitleAskCommunity == null) {
        break missingId;
      }

      id = R.id.support_title_contact;
      TextView supportTitleContact = ViewBindings.findChildViewById(rootView, id);
      if (supportTitleContact == null) {
        break missingId;
      }

      // All ten lookups succeeded; the root must be a LinearLayout, or this cast throws
      // ClassCastException.
      return new SupportContactCardBinding((LinearLayout) rootView, cardSupportTitle,
          supportAskCommunityCard, supportBtnAskCommunity, supportBtnContact,
          supportDescAskCommunity, supportDescContact, supportImgAskCommunity, supportImgContact,
          supportTitleAskCommunity, supportTitleContact);
    }
    // Example: if support_desc_contact is absent, the five lookups before it succeed, id holds
    // that view's id at the break, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
