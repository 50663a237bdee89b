package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chilisecurity.security.R;

/**
 * A view binding object for an XML layout resource.
 * <p>
 * An instance of this class for the layout resource can be obtained using the static method
 * {@link #inflate} or bind an already inflated View to it using the method {@link #bind}.
 **/
public final class ItemSupportFaqBinding implements ViewBinding {
  /**
   * The root view is itself the title TextView, so this and supportFaqTitle refer to the same
   * object.
   */
  private final TextView rootView;

  public final TextView supportFaqTitle;

  private ItemSupportFaqBinding(TextView rootView,
      TextView supportFaqTitle) {
    this.rootView = rootView;
    this.supportFaqTitle = supportFaqTitle;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  /**
   * Inflates an instance of {@link ItemSupportFaqBinding} for the specified LayoutInflater,
   * parent, and boolean flag for attaching to parent.
   *
   * @param inflater The inflater that will be used to inflate the view
   * @param parent The parent that the view will be attached to
   * @param attachToParent Whether the inflated view should be attached to the parent
   * @return The binding object for the inflated view
   */
  public static ItemSupportFaqBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated with parent for layout params but not attached, then added only when
    // asked. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_support_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemSupportFaqBinding.bind(root);
  }

  /**
   * Bind a binding object to a corresponding View.
   *
   * @param rootView The view to bind the binding object to
   * @return The binding object for the bound View
   */
  public static ItemSupportFaqBinding bind(View rootView) {
    // A null root fails fast here. A root that is not a TextView fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView supportFaqTitle = (TextView) rootView;

    return new ItemSupportFaqBinding((TextView) rootView, supportFaqTitle);
  }
}
