/*
 * View binding for an upsell overlay layout. inflate() builds the view tree and bind() resolves
 * eight required child views by id into public final fields under a CoordinatorLayout root. bind()
 * throws a NullPointerException naming the first id it can't find. The constructor is private and
 * called only after every lookup succeeds, so a binding object always holds all eight views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.chilisecurity.security.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CentralUpsellOverlayBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ImageView gplay;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final NestedScrollView scrollOverlay;

  @NonNull
  public final AppCompatTextView stepOne;

  @NonNull
  public final AppCompatTextView stepThree;

  @NonNull
  public final AppCompatTextView stepTwo;

  @NonNull
  public final AppCompatTextView title;

  private CentralUpsellOverlayBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView closeBtn, @NonNull ImageView gplay, @NonNull ImageView icon,
      @NonNull NestedScrollView scrollOverlay, @NonNull AppCompatTextView stepOne,
      @NonNull AppCompatTextView stepThree, @NonNull AppCompatTextView stepTwo,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.gplay = gplay;
    this.icon = icon;
    this.scrollOverlay = scrollOverlay;
    this.stepOne = stepOne;
    this.stepThree = stepThree;
    this.stepTwo = stepTwo;
    this.title = title;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CentralUpsellOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the parent supply layout params
    // without adding the view. When attachToParent is true the view is added here, so parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_central_upsell_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CentralUpsellOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of the labelled block leaves id
    // on the missing view. Lookups run in field order and the first miss is the one reported.
    missingId: {
      id = R.id.close_btn;
      ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.gplay;
      ImageView gplay = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (gplay == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.scroll_overlay;
      NestedScrollView scrollOverlay = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollOverlay == null) {
        break missingId;
      }

      id = R.id.stepOne;
      AppCompatTextView stepOne = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepOne == null) {
        break missingId;
      }

      id = R.id.stepThree;
      AppCompatTextView stepThree = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepThree == null) {
        break missingId;
      }

      id = R.id.stepTwo;
      AppCompatTextView stepTwo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepTwo == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a CoordinatorLayout throws
      // ClassCastException here.
      return new CentralUpsellOverlayBinding((CoordinatorLayout) rootView, closeBtn, gplay, icon,
          scrollOverlay, stepOne, stepThree, stepTwo, title);
    }
    // getResourceName turns the numeric id into its "package:id/name" form for the message. If
    // only the second lookup fails, for example, the message ends in id/gplay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
