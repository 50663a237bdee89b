/*
 * Abstract data-binding base for a layout holding a close button, a web view and a nested
 * placeholder binding, with static factories that inflate that layout through the data-binding
 * runtime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.chilisecurity.security.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zenvoto.data.PlaceholderViewModel;

public abstract class WebviewIpmBinding extends ViewDataBinding {

  // views
  public final FloatingActionButton closeButton;
  public final WebView webview;
  public final PlaceholderShimmerBinding webViewIpmPlaceholder;
  protected PlaceholderViewModel mModel;

  /**
   * Parameters map in order to closeButton, webview and webViewIpmPlaceholder; mModel stays null
   * until a subclass sets it.
   */
  protected WebviewIpmBinding(Object _bindingComponent, View _root, int _localFieldCount, FloatingActionButton ipmCloseButton, WebView ipmWebview, PlaceholderShimmerBinding webViewIpmPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = ipmCloseButton;
    this.webview = ipmWebview;
    this.webViewIpmPlaceholder = webViewIpmPlaceholder;
  }

  public abstract void setModel(PlaceholderViewModel viewModel);

  public static WebviewIpmBinding inflate(LayoutInflater inflater) {
    // Uses the default binding component registered with DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebviewIpmBinding inflate(LayoutInflater inflater, Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // container itself.
    return (WebviewIpmBinding)inflateInternal(inflater, R.layout.webview_ipm, null, false, component);
  }
}
