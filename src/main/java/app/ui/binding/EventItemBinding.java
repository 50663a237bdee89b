/*
 * View binding for one event list row. It inflates the row layout and resolves the date text,
 * message text, icon and separator into final fields under a ConstraintLayout root. bind() throws
 * a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chilisecurity.security.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EventItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView TextViewDate;

  @NonNull
  public final TextView TextViewEventMessage;

  @NonNull
  public final ImageView eventIcon;

  @NonNull
  public final View separator;

  private EventItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView TextViewDate,
      @NonNull TextView TextViewEventMessage, @NonNull ImageView eventIcon,
      @NonNull View separator) {
    this.rootView = rootView;
    this.TextViewDate = TextViewDate;
    this.TextViewEventMessage = TextViewEventMessage;
    this.eventIcon = eventIcon;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the view is added to it here.
    View root = inflater.inflate(R.layout.eventviewlistitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, and the first one that returns null ends the block with id
      // still set to its resource.
      id = R.id.TextViewDate;
      TextView TextViewDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextViewDate == null) {
        break missingId;
      }

      id = R.id.TextViewEventMessage;
      TextView TextViewEventMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextViewEventMessage == null) {
        break missingId;
      }

      id = R.id.event_icon;
      ImageView eventIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (eventIcon == null) {
        break missingId;
      }

      id = R.id.separator;
      // The separator is kept as a plain View, so its lookup needs no cast.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new EventItemBinding((ConstraintLayout) rootView, TextViewDate, TextViewEventMessage,
          eventIcon, separator);
    }
    // getResourceName turns the numeric id into its readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
