/*
 * View binding for a login screen built around a WebView. It inflates a RelativeLayout root,
 * resolves the overlay texts, the title image, the retry button, the retry container and the
 * WebView, and keeps the root a second time as relativeLayoutLoginInput. bind() throws a
 * NullPointerException naming the first missing id. The short inflate overload creates the tree
 * with no parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chilisecurity.security.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebviewLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView loginOverlayContent;

  @NonNull
  public final TextView loginOverlaySubtitle;

  @NonNull
  public final ImageView loginOverlayTitle;

  @NonNull
  public final TextView loginOverlayTitleContent;

  @NonNull
  public final Button loginRetryBtn;

  @NonNull
  public final WebView loginWebview;

  @NonNull
  public final RelativeLayout relativeLayoutLoginInput;

  @NonNull
  public final LinearLayout viewLoginRetry;

  private WebviewLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView loginOverlayContent, @NonNull TextView loginOverlaySubtitle,
      @NonNull ImageView loginOverlayTitle, @NonNull TextView loginOverlayTitleContent,
      @NonNull Button loginRetryBtn, @NonNull WebView loginWebview,
      @NonNull RelativeLayout relativeLayoutLoginInput, @NonNull LinearLayout viewLoginRetry) {
    this.rootView = rootView;
    this.loginOverlayContent = loginOverlayContent;
    this.loginOverlaySubtitle = loginOverlaySubtitle;
    this.loginOverlayTitle = loginOverlayTitle;
    this.loginOverlayTitleContent = loginOverlayTitleContent;
    this.loginRetryBtn = loginRetryBtn;
    this.loginWebview = loginWebview;
    this.relativeLayoutLoginInput = relativeLayoutLoginInput;
    this.viewLoginRetry = viewLoginRetry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the view is added to it here.
    View root = inflater.inflate(R.layout.webview_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup stores its id first, so a break leaves id on the missing view. Checks follow
      // the field order and stop at the first miss.
      id = R.id.login_overlay_content;
      TextView loginOverlayContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginOverlayContent == null) {
        break missingId;
      }

      id = R.id.login_overlay_subtitle;
      TextView loginOverlaySubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginOverlaySubtitle == null) {
        break missingId;
      }

      id = R.id.login_overlay_title;
      ImageView loginOverlayTitle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (loginOverlayTitle == null) {
        break missingId;
      }

      id = R.id.login_overlay_title_content;
      TextView loginOverlayTitleContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginOverlayTitleContent == null) {
        break missingId;
      }

      id = R.id.login_retry_btn;
      Button loginRetryBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginRetryBtn == null) {
        break missingId;
      }

      id = R.id.login_webview;
      WebView loginWebview = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (loginWebview == null) {
        break missingId;
      }

      // relativeLayoutLoginInput is the root itself rather than a child lookup, so it and
      // getRoot() return the same view. id isn't updated for it, and it can never be reported as
      // missing.
      RelativeLayout relativeLayoutLoginInput = (RelativeLayout) rootView;

      id = R.id.view_login_retry;
      LinearLayout viewLoginRetry = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewLoginRetry == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout, so a root of any other type throws ClassCastException
      // during bind.
      return new WebviewLoginBinding((RelativeLayout) rootView, loginOverlayContent,
          loginOverlaySubtitle, loginOverlayTitle, loginOverlayTitleContent, loginRetryBtn,
          loginWebview, relativeLayoutLoginInput, viewLoginRetry);
    }
    // getResourceName turns the failing numeric id into its readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
