/*
 * Wraps the re-enable-notifications dialog layout, rooted at a ConstraintLayout, and exposes its
 * two texts, two buttons and illustration as typed fields. inflate creates the view tree and
 * passes it to bind. bind finds each required view and builds the binding, or throws with the name
 * of the first missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class ReEnableNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final Button enableButton;

  @NonNull
  public final ImageView illustration;

  @NonNull
  public final Button laterButton;

  @NonNull
  public final TextView titleText;

  private ReEnableNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentReEnableNotifications,
      @NonNull Button enableButtonReEnableNotifications,
      @NonNull ImageView illustrationReEnableNotifications,
      @NonNull Button laterButtonReEnableNotifications, @NonNull TextView titleReEnableNotifications) {
    this.rootLayout = rootView;
    this.contentText = contentReEnableNotifications;
    this.enableButton = enableButtonReEnableNotifications;
    this.illustration = illustrationReEnableNotifications;
    this.laterButton = laterButtonReEnableNotifications;
    this.titleText = titleReEnableNotifications;
  }

  /**
   * Returns the ConstraintLayout itself, so callers need no cast to use its layout type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ReEnableNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view afterwards keeps the parent's layout params. A null
    // parent fails only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_re_enable_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReEnableNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order content, enable button, illustration, later button, title. id
    // always holds the current one, so a break reports the first missing view in that order.
    missingId: {
      id = R.id.content_re_enable_notifications;
      TextView contentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.enable_button_re_enable_notifications;
      Button enableButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (enableButton == null) {
        break missingId;
      }

      id = R.id.illustration_re_enable_notifications;
      ImageView illustration = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (illustration == null) {
        break missingId;
      }

      id = R.id.later_button_re_enable_notifications;
      Button laterButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.title_re_enable_notifications;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A ClassCastException results if the supplied root is not a ConstraintLayout.
      return new ReEnableNotificationsBinding((ConstraintLayout) rootView, contentText,
          enableButton, illustration, laterButton, titleText);
    }
    // A missing view raises NullPointerException carrying the id's resource name, instead of bind
    // returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
